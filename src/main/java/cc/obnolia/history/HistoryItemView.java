/*
 * Builds and fills one history list row for a transfer record. The constructor inflates the row
 * layout, looks up its icon and text widgets, then calls updateViews to map the record onto them.
 * updateViews picks a direction phrase from the URL and direction, and fills in a zero size from
 * the file on disk, saving it through HistoryUtil. It then reclassifies the two generic type codes
 * by MIME type and sets the size or status tip and the icons per type. setRecord swaps the record
 * and reruns the same pass, so one inflated row can be reused for other records.
 */
package cc.obnolia.history;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.photo.PhotoLoader;
import cc.obnolia.utils.MimeTypes;

import java.io.File;

public final class HistoryItemView {
    /**
     * Row root; stays null, like every widget field, when the constructor gets a null record or
     * context.
     */
    private View itemView;
    private HistoryItem record;
    private Context context;
    public ImageView typeIcon;
    public ImageView fileIcon;
    public TextView downloadType;
    public TextView storagePath;
    public TextView historySize;
    public TextView historyTips;
    /**
     * Fills fileIcon from a file path for image, video and package rows; supplied by the caller
     * and shared with it.
     */
    PhotoLoader imageLoader;

    public HistoryItemView(HistoryItem record, Context context, PhotoLoader loader) {
        this.record = record;
        this.context = context;
        this.imageLoader = loader;
        if (this.record != null && this.context != null) {
            // Inflated with no parent, so layout params declared on the XML root are not applied
            // by this call.
            itemView = LayoutInflater.from(this.context).inflate(R.layout.history_item_list, null);
            typeIcon = (ImageView) itemView.findViewById(R.id._item_type_icon);
            fileIcon = (ImageView) itemView.findViewById(R.id._file_icon);
            downloadType = (TextView) itemView.findViewById(R.id._download_type);
            storagePath = (TextView) itemView.findViewById(R.id._storage_path);
            historySize = (TextView) itemView.findViewById(R.id._history_size);
            historyTips = (TextView) itemView.findViewById(R.id._history_tips);
        }
        // The whole visible state of the row comes from this one pass over the record.
        updateViews();
    }

    /**
     * True only when the package manager knows the name; an empty or null name and a
     * NameNotFoundException both give false.
     */
    private static boolean isPackageInstalled(Context context,
                                              String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    private void updateViews() {
        //设置类型
        String downloadTypeStr = record.url;
        // The type sentence is built as deviceFrom + type word + deviceTo, starting from the push
        // phrase and the to-phone target.
        String deviceFrom = context.getString(R.string.push_file_to_pc);
        String deviceTo = context.getString(R.string.to_phone);
        if (!TextUtils.isEmpty(downloadTypeStr) && (downloadTypeStr.startsWith("/upload") || downloadTypeStr.startsWith("http") && (downloadTypeStr.contains("respImage")))) {
            deviceFrom = context.getString(R.string.add_file_to_phone);
        } else if (!TextUtils.isEmpty(downloadTypeStr) && downloadTypeStr.startsWith("http")) {
            deviceFrom = context.getString(R.string.download_file_to_phone);
        }
        // Direction 0 switches the target to the computer; any other value keeps the to-phone
        // phrase.
        if (record.direction == 0) {
            deviceTo = context.getString(R.string.to_pc);
        }

        storagePath.setText(record.path);
        File file = new File(record.path);
        // A stored size of 0 counts as unknown: when the file exists its length replaces it in
        // memory and in every row with this path, so later passes skip this.
        if (record.size == 0 && file.exists()) {
            record.size = file.length();
            HistoryUtil.updateFileSize(context, record, record.size);
        }
        // Only the two generic codes are reclassified, and only in memory; anything unmatched
        // lands on the first generic code, so the second never survives this block.
        if (record.type == -1073217520 || record.type == -1073217519) {//未知类型按文件的 MIME 类型重新归类
            String url = MimeTypes.getMimeType(record.path);
            // The "application/ms" prefix covers types such as application/msword; PDFs are
            // matched on their own.
            if (url.startsWith("application/ms") || url.startsWith("application/pdf")) {
                record.type = -1073217534;//文档类型
            } else if (url.startsWith("video/")) {
                record.type = -1073217533;//视频类型
            } else if (url.startsWith("audio/")) {
                record.type = -1073217535;//音乐类型
            } else if (url.startsWith("image/")) {
                record.type = -1073217536;//图片类型
            } else if (url.startsWith("application/vnd.android.package-archive")) {
                record.type = -1073217528;//安装包类型
            } else {
                record.type = -1073217520;//其他类型
            }
        }

        // Localized, unit-scaled size string, shared by every branch below that shows a size.
        String text = Formatter.formatFileSize(context, record.size);
        // Status 1 shows the size if the file still exists, else a deleted tip; -1 and -3 show an
        // error tip; any other status shows the size alone.
        if (record.status == 1) {
            if (file.exists()) {
                historySize.setVisibility(View.VISIBLE);
                historyTips.setVisibility(View.GONE);
                historySize.setText(text);
                // For package rows the size gives way to an install-state tip read from the
                // archive on disk; when it can't be parsed or has no package name, both size and
                // tip stay hidden.
                if (record.type == -1073217528) {
                    historySize.setVisibility(View.GONE);
                    historyTips.setVisibility(View.VISIBLE);
                    PackageManager pManager = context.getPackageManager();
                    PackageInfo pInfo = pManager.getPackageArchiveInfo(record.path, PackageManager.GET_ACTIVITIES);
                    String packageName = null;
                    if (pInfo != null) {
                        //解析安装包包名
                        packageName = pInfo.packageName;
                    }
                    if (TextUtils.isEmpty(packageName)) {
                        historyTips.setVisibility(View.GONE);
                    } else if (isPackageInstalled(context, packageName)) {
                        historyTips.setText(R.string.app_installed_success);
                    } else {
                        historyTips.setText(R.string.app_not_installed);
                    }
                }
            } else {
                historySize.setVisibility(View.GONE);
                historyTips.setVisibility(View.VISIBLE);
                historyTips.setText(R.string.file_deleted);
            }
        } else if (record.status == -1 || record.status == -3) {
            historySize.setVisibility(View.GONE);
            // Here isRanges carries the failure reason: -1 picks the no-space text, -3 the
            // cannot-write text, any other value the generic download error.
            if (record.isRanges == -1) {
                historyTips.setText(R.string.no_space);
            } else if (record.isRanges == -3) {
                historyTips.setText(R.string.error_cannot_write);
            } else {
                historyTips.setText(R.string.file_download_error);
            }
            historyTips.setVisibility(View.VISIBLE);
        } else {
            historySize.setVisibility(View.VISIBLE);
            historyTips.setVisibility(View.GONE);
            historySize.setText(text);
        }

        // Type codes outside these six cases leave the icons and type sentence as they were from
        // any earlier pass.
        switch (record.type) {
            case -1073217536: {// image type ;
                boolean exists = new File(record.path).exists();
                // A missing image shows a damaged-photo placeholder instead of going to the
                // loader.
                if (!exists) {
                    fileIcon.setImageResource(R.drawable.photo_damage);
                } else {
                    // The thumbnail area is held to at least 104 dp square whenever the file is
                    // handed to the loader.
                    fileIcon.setMinimumHeight(StorageHelper.dpToPx(context, 104.0F));
                    fileIcon.setMinimumWidth(StorageHelper.dpToPx(context, 104.0F));
                    imageLoader.display(fileIcon, record.path);
                }
                typeIcon.setImageResource(R.drawable.ic_history_pic);
                downloadType.setText(deviceFrom + context.getString(R.string.history_picture) + deviceTo);
                break;
            }
            case -1073217533: {// video type ;
                // A missing video falls back to the plain video icon; an existing one goes to the
                // loader at the same size.
                if (!new File(record.path).exists()) {
                    fileIcon.setImageResource(R.drawable.ic_history_video);
                } else {
                    fileIcon.setMinimumHeight(StorageHelper.dpToPx(context, 104.0F));
                    fileIcon.setMinimumWidth(StorageHelper.dpToPx(context, 104.0F));
                    imageLoader.display(fileIcon, record.path);
                }
                typeIcon.setImageResource(R.drawable.ic_history_video);
                downloadType.setText(deviceFrom + context.getString(R.string.file_video) + deviceTo);
                break;
            }
            case -1073217535: {// music type ;
                fileIcon.setImageResource(R.drawable.ic_history_default_music);
                typeIcon.setImageResource(R.drawable.ic_history_music);
                downloadType.setText(deviceFrom + context.getString(R.string.file_music) + deviceTo);
                break;
            }
            case -1073217534: {// document type ;
                int resID = R.drawable.ic_history_other_documenr;
                String name = record.name;
                if (!TextUtils.isEmpty(name)) {
                    // The extension is the text after the last dot, matched by prefix, so
                    // "report.docx" gives "docx" and the Word icon, like doc and wps; a name with
                    // no dot keeps the generic document icon.
                    int startIndex = name.lastIndexOf(".");
                    if (startIndex >= 0 && startIndex < name.length()) {
                        String type = name.substring(startIndex + 1);
                        if (type.startsWith("doc") || type.startsWith("wps")) {
                            resID = R.drawable.ic_file_word;
                        } else if (type.startsWith("xls")) {
                            resID = R.drawable.ic_file_excel;
                        } else if (type.startsWith("ppt")) {
                            resID = R.drawable.ic_file_ppt;
                        } else if (type.startsWith("pdf")) {
                            resID = R.drawable.ic_file_pdf;
                        }
                    }
                }
                fileIcon.setImageResource(resID);
                typeIcon.setImageResource(R.drawable.ic_history_documenr);
                downloadType.setText(deviceFrom + context.getString(R.string.file_docment) + deviceTo);
                break;
            }
            case -1073217528: {// application type ;
                // The package path goes to the loader without an existence check, unlike image and
                // video rows.
                imageLoader.display(fileIcon, record.path);
                typeIcon.setImageResource(R.drawable.ic_history_app);
                // The checks above allow an empty URL, so a null URL is tested for before use here.
                if (downloadTypeStr != null && downloadTypeStr.startsWith("http://www.wallpaper.example/")) {
                    downloadType.setText(deviceFrom + context.getString(R.string.history_wallpaper) + deviceTo);
                } else {
                    downloadType.setText(deviceFrom + context.getString(R.string.history_app) + deviceTo);
                }
                break;
            }
            // Last case, so falling out of the switch needs no break.
            case -1073217520: {// other type ;
                fileIcon.setImageResource(R.drawable.ic_history_other_documenr);
                typeIcon.setImageResource(R.drawable.ic_history_other_documenr);
                downloadType.setText(deviceFrom + context.getString(R.string.history_file) + deviceTo);
            }
        }
        // Re-measure and redraw after the minimum sizes and texts changed.
        itemView.requestLayout();
        itemView.invalidate();
    }

    public final HistoryItem getRecord() {
        return record;
    }

    /**
     * A null argument keeps the current record but still reruns updateViews, refreshing the row
     * against the file's current state.
     */
    public final void setRecord(HistoryItem record) {
        if (record != null) {
            this.record = record;
        }
        updateViews();
    }

    /**
     * Null when the view was constructed with a null record or context.
     */
    public final View getItemView() {
        return itemView;
    }
}
