package cc.obnolia.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import cc.obnolia.pdf.RDK.RDKPDFViewCtrl;
import cc.obnolia.service.ServiceMessage;

import com.zaltero.gsdk.PDFException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The PDF viewer: the licence check in front, the viewer core and the PC sync behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerTest {
	private File pdf;
	private final List<String> sent = new ArrayList<String>();
	private final BroadcastReceiver bus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sent.add((String) ((ServiceMessage) intent.getSerializableExtra("type")).getPayload());
		}
	};

	@Before
	public void setUp() throws Exception {
		pdf = File.createTempFile("two", ".pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage first = new PDPage();
			doc.addPage(first);
			doc.addPage(new PDPage());
			try (PDPageContentStream s = new PDPageContentStream(doc, first)) {
				s.addRect(0, 0, 612, 396); // lower half of the letter-size page
				s.fill();
			}
			doc.save(pdf);
		}
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(bus, new IntentFilter("cn.beancloud.channel.services"));
	}

	@After
	public void tearDown() {
		// the bus outlives the test's application
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(bus);
	}

	private RDKPDFViewCtrl openViewer(Activity host) throws PDFException {
		RDKPDFViewCtrl viewCtrl = new RDKPDFViewCtrl(host);
		viewCtrl.initialize();
		viewCtrl.openDocument(pdf.getPath());
		viewCtrl.showDocument();
		host.setContentView(viewCtrl);
		shadowOf(Looper.getMainLooper()).idle();
		return viewCtrl;
	}

	@Test
	public void theLicenceIsRefusedSoTheScreenEndsBeforeOpening() {
		ActivityController<ZalteroRDK2Activity> screen = Robolectric.buildActivity(ZalteroRDK2Activity.class,
				new Intent().putExtra("fileDir", pdf.getPath())).create();
		assertTrue(screen.get().isFinishing());
		assertNull(screen.get().panel);
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).contains("\"pdfExit\""));
	}

	@Test
	public void opensBothPagesAndDrawsTheFirst() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RDKPDFViewCtrl viewCtrl = openViewer(host);
		assertEquals(2, viewCtrl.getPageAdapter().getCount());
		Bitmap page = ((BitmapDrawable) ((ImageView) viewCtrl.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(Color.BLACK, page.getPixel(page.getWidth() / 2, page.getHeight() * 3 / 4));
		assertEquals(Color.WHITE, page.getPixel(page.getWidth() / 2, page.getHeight() / 4));
	}

	@Test
	public void aPageChangeSendsItsCoordinates() throws Exception {
		ZalteroRDK2Activity activity = Robolectric.buildActivity(ZalteroRDK2Activity.class).get();
		activity.localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		RDKPDFViewCtrl viewCtrl = openViewer(Robolectric.buildActivity(Activity.class).setup().get());
		viewCtrl.getController().setActivity(activity);
		viewCtrl.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).contains("\"data\":{\"x\":\"1\",\"y\":\"0\"}"));
	}

	@Test
	public void aMissingFileIsNotOpened() throws Exception {
		RDKPDFViewCtrl viewCtrl = new RDKPDFViewCtrl(RuntimeEnvironment.getApplication());
		viewCtrl.initialize();
		try {
			viewCtrl.openDocument(pdf.getPath() + ".missing");
			fail();
		} catch (PDFException e) {
			assertEquals(PDFException.ERRCODE_FILE, e.getLastException());
		}
	}
}
