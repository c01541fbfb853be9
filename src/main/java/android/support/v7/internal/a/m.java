package android.support.v7.internal.a;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Action mode backed by its own menu builder; it registers itself as that menu's callback, so menu
 * events reach the owner's callback through it.
 */
public final class m extends android.support.v7.b.a_2 implements android.support.v7.internal.view.menu.j {
    final i a;
    private android.support.v7.b.b b;
    private android.support.v7.internal.view.menu.i c;
    private WeakReference d;

    public m(i owner, android.support.v7.b.b callback) {
        this.a = owner;
        this.b = callback;
        this.c = new android.support.v7.internal.view.menu.i(owner.b()).a();
        this.c.a(this);
    }

    @Override
    public final Menu a() {
        return this.c;
    }

    @Override
    public final void a(int i) {
        this.b(this.a.j.getResources().getString(i));
    }

    @Override
    public final void a(android.support.v7.internal.view.menu.i menu) {
        // Callback is cleared once the mode has finished, so late menu changes after that are
        // ignored.
        if (this.b != null) {
            this.c();
            this.a.p.a();
        }
    }

    @Override
    public final void a(View view) {
        this.a.p.d(view);
        this.d = new WeakReference(view);
    }

    @Override
    public final void a(CharSequence charSequence) {
        this.a.p.b(charSequence);
    }

    @Override
    public final void a(boolean flag) {
        super.a(flag);
        this.a.p.a(flag);
    }

    @Override
    public final boolean a(android.support.v7.internal.view.menu.i menu, MenuItem menuItem) {
        if (this.b != null) {
            return this.b.a(this, menuItem);
        }
        return false;
    }

    /**
     * Finishing only acts while this is still the owner's current mode, so a second call or a
     * stale mode does nothing.
     */
    @Override
    public final void b() {
        if (this.a.a == this) {
            // Depending on the owner's state the callback is told now or parked on the owner with
            // this mode to be delivered later.
            if (i.access$1200(this.a.C, this.a.D)) {
                this.b.a(this);
            } else {
                this.a.b_3 = this;
                this.a.c = this.b;
            }
            // Clearing the callback before the view teardown makes every later callback path here
            // a no-op.
            this.b = null;
            this.a.g(false);
            this.a.p.d();
            this.a.o.a().sendAccessibilityEvent(32);
            this.a.m.b(this.a.d);
            // Current mode is cleared last, after the bar views are reset.
            this.a.a = null;
        }
    }

    @Override
    public final void b(int resId) {
        this.a(this.a.j.getResources().getString(resId));
    }

    @Override
    public final void b(CharSequence charSequence) {
        this.a.p.a(charSequence);
    }

    /**
     * Updates to the menu are held back while the callback repopulates it and resumed in finally,
     * even if the callback throws.
     */
    @Override
    public final void c() {
        this.c.g();
        try {
            this.b.b(this, this.c);
            return;
        } finally {
            this.c.h();
        }
    }

    /**
     * Same bracketing as the refresh above; the callback's result is returned unchanged.
     */
    public final boolean d() {
        this.c.g();
        try {
            boolean result = this.b.a(this, this.c);
            return result;
        } finally {
            this.c.h();
        }
    }

    @Override
    public final CharSequence e() {
        return this.a.p.b();
    }

    @Override
    public final CharSequence f() {
        return this.a.p.c();
    }

    @Override
    public final boolean g() {
        return this.a.p.f();
    }

    /**
     * Custom view is held weakly, so this returns null once it has been collected or if none was
     * set.
     */
    @Override
    public final View h() {
        WeakReference weakReference = this.d;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

}
