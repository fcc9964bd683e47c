package com.android.google.zxing.pdf417.encoder;

/**
 * Enumeration representing the various compaction modes available for
 * PDF417 minus Macro mode.
 * 
 */
public enum Compaction {

  /**
   * Automatic mode.
   * 
   * This mode checks how many characters would profit from being compacted into the text or
   * numeric compaction mode. This may lose some efficiency since the chosen compaction mode may
   * not be fully optimal.
   */
  AUTO,

  /**
   * Text mode.
   * 
   * Combines two characters into a single codeword.
   */
  TEXT,

  /**
   * Byte mode
   */
  BYTE,

  /**
   * Numeric mode.
   * 
   * Ignores and doesn't encode all non-digits. Combines 44 digits into 15 codewords.
   */
  NUMERIC
}
