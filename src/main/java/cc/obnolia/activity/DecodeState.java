package cc.obnolia.activity;

/**
 * States of CaptureHandler's scan loop: a frame is being decoded (PREVIEW), a code was read
 * (SUCCESS), or the loop has quit (DONE).
 */
final class DecodeState {
	static final int PREVIEW = 0;
	static final int SUCCESS = 1;
	static final int DONE = 2;

	private DecodeState() {
	}
}
