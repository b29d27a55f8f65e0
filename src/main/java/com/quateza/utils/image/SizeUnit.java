package com.quateza.utils.image;

/**
 * Units for the size limit; ImageCompressor converts MB and KB to bytes by powers of 1024.
 */
public enum SizeUnit {
  MB, KB, B;
}
