package cc.obnolia.photo;

// DecodeState is used to spcify others' decoding state.
final class DecodeState {
	  /**
	   * Holds the two state codes, busy (1) and idle (2).
	   */
	  private static final int STATES[] = new int[2];
      public static final int STATE_BUSY = 1;
      public static final int STATE_IDLE = 2;

      static
      {
          STATES[0] = 1;
          STATES[1] = 2;
      }
}
