/*
 * Finishes the circular reveal started by MusicFragment.showControls. When it ends, the playback
 * panel is shown, the player controls are hidden, the reveal overlay becomes invisible and the
 * disc spin follows the stop button's state.
 */
package cc.obnolia.activity;

import android.animation.Animator;
import android.view.View;

final class RevealAnimatorListener implements Animator.AnimatorListener {
    final MusicFragment fragment;

    RevealAnimatorListener(MusicFragment musicPlaylistFragment) {
        this.fragment = musicPlaylistFragment;
    }

    public final void onAnimationStart(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        MusicFragment.musicOpPage.setVisibility(View.VISIBLE);
        PlayerActivity.playerControls.setVisibility(View.GONE);
        PlayerActivity.playerControls.setVisibility(View.GONE);
        fragment.revealView.setVisibility(View.INVISIBLE);
        // Spins only while the stop button is visible, matching the older-platform path in
        // showControls.
        if (fragment.stopButton.getVisibility() == View.VISIBLE) {
            if (null != fragment.rotationAnimation) {
                fragment.musicPlayImg.startAnimation(fragment.rotationAnimation);
            }
        } else {
            fragment.musicPlayImg.clearAnimation();
        }
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }
}
