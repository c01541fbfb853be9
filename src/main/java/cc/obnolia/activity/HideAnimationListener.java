/*
 * Listens for the end of the fade-out that showControls runs on older platforms, then hides the
 * player controls.
 */
package cc.obnolia.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {
    final MusicFragment fragment;

    HideAnimationListener(MusicFragment musicPlaylistFragment) {
        fragment = musicPlaylistFragment;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // The alpha animation only changes how the view is drawn, so visibility must be set to
        // GONE here or the controls would show again when the fade ends.
        PlayerActivity.playerControls.setVisibility(View.GONE);
        PlayerActivity.playerControls.setVisibility(View.GONE);
    }
}
