/*
 * Loads a packed sprite resource into lookup tables, then draws or measures its pieces with MIDP
 * Graphics. load parses a little-endian byte stream into module sizes, frame part lists, animation
 * entries, ARGB palettes and encoded pixel data, choosing wide or compact tables by flag bits.
 * paintFrame picks an animation entry and hands its frame to paintPart, which walks the frame's
 * parts, recursing into nested frames and sending modules to paintSlot with combined flip bits and
 * mirrored offsets. paintSlot decodes a module with palette 0 into a shared static buffer on first
 * use and caches the Image until clearImages. setModuleBounds and setMatrixBounds follow the same
 * entry path to produce a rectangle scaled by 256 instead of drawing, and every method but load
 * reads tables that load fills.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
import static javax.microedition.lcdui.game.Sprite.TRANS_NONE;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT90;

public final class FrameSet {

	/**
	 * Per animation, the first byte of its record, read as 0-255 by getFrameCount.
	 */
	private byte[] frameCounts;
	/**
	 * Per animation, the index of its first entry in the entry table; paintFrame adds the entry
	 * number and multiplies by 5 to reach the entry's values.
	 */
	private short[] frameOffsets;

	/**
	 * Number of modules; each has a width, a height and one block of encoded pixel data.
	 */
	private int frameSlotCount;

	// animation frame entries, 5 values each: part index, byte 1, x, y, transform
	private short[] framePartInfo;
	/**
	 * Compact entry table used when flag 0x40000 is clear: 5 bytes per entry, with offsets read as
	 * signed bytes.
	 */
	private byte[] framePartInfoBytes;
	// part entries, 4 values each: module index, x, y, transform
	private short[] frameRegionInfo;
	/**
	 * Compact part table used when flag 0x400 is clear: 4 bytes per part.
	 */
	private byte[] frameRegionInfoBytes;
	/**
	 * Per module width and height, masked to 0-255 wherever they are read.
	 */
	private byte[] frameWidths;
	private byte[] frameHeights;
	/**
	 * Per frame, its number of part entries, masked to 0-255.
	 */
	private byte[] frameRegionCounts;
	/**
	 * Per frame, the index of its first part entry; readers shift it left by 2 to reach the 4
	 * values of each part.
	 */
	private short[] frameRegionOffsets;
	/**
	 * Number of palettes decoded; paintSlot only ever uses palette 0.
	 */
	private int paletteCount;

	/**
	 * Image cache indexed by palette and module, filled lazily by paintSlot for palette 0 and
	 * emptied by clearImages.
	 */
	private Image[][] textureImages;

	/**
	 * Bit 0x400 selects the 16-bit part table and bit 0x40000 the 16-bit entry table; every reader
	 * tests the same bit load used to pick the layout.
	 */
	private int flags = 0;

	/**
	 * Each static switch gates one palette or pixel decoder, shared by all instances; when false
	 * its branch is skipped. drawPalettedEnabled also turns a stored color count of 0 into 256.
	 */
	private static boolean drawPalettedEnabled = true;
	private static boolean drawRgb888Enabled = true;

	private static boolean drawRgb444Enabled = true;
	private static boolean drawRgb555Enabled = true;
	private static boolean drawRgb565Enabled = true;
	private static boolean drawBitmaskCompressionEnabled = true;
	private static boolean drawBitpack1Enabled = true;
	private static boolean drawBitpack2Enabled = true;
	private static boolean drawBitpack4Enabled = true;
	private static boolean drawSpanCompressionEnabled = true;
	private static boolean drawRunCompressionEnabled = true;

	/**
	 * Parses in a fixed order: header, module sizes, frame parts, frames, animation entries,
	 * animations and, when modules exist, palettes and pixel data. Every count is 16-bit
	 * little-endian, and a count of 0 leaves its tables null.
	 */
	public final void load(String resourceName) {
		byte[] tempReadBuffer = null;
		DataInputStream dis = null;
		InputStream is = null;

		// Any exception, including a missing resource giving a null stream or reading past the
		// buffer end, is swallowed and leaves whichever fields were set so far.
		try {
			int dataStartOffset = 0;

			is = getClass().getResourceAsStream("/res/" + resourceName + ".bsprite");
			dis = new DataInputStream(is);

			// The stream is copied into one array sized by available() and parsed by hand, with
			// dataStartOffset as the cursor.
			tempReadBuffer = new byte[is.available()];
			is.read(tempReadBuffer);

			// Header: two skipped bytes, then the flags and the module count
			dataStartOffset++;
			dataStartOffset++;
			// Little-endian, so the bytes 01 04 00 00 give flags 0x401.
			flags = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8)
					+ ((tempReadBuffer[dataStartOffset++] & 0xFF) << 16) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 24);
			frameSlotCount = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8);

			if (frameSlotCount > 0) {
				frameWidths = new byte[frameSlotCount];
				frameHeights = new byte[frameSlotCount];
				for (int i = 0; i < frameSlotCount; i++) {
					// Width and height bytes alternate, two bytes per module.
					frameWidths[i] = tempReadBuffer[dataStartOffset++];
					frameHeights[i] = tempReadBuffer[dataStartOffset++];
				}
			}

			int regionCount = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8);

			if (regionCount > 0) {
				// Wide layout: the x and y offsets of each part are 16-bit.
				if ((flags & 0x400) != 0) {
					// 6 bytes per part: index, 16-bit x, 16-bit y, transform
					byte[] raw = new byte[regionCount * 6];
					System.arraycopy(tempReadBuffer, dataStartOffset, raw, 0, raw.length);
					dataStartOffset += raw.length;
					// Each 6-byte record yields 4 shorts; only positions 0, 1, 3 and 5 produce a
					// value because the 16-bit reads also consume bytes 2 and 4.
					frameRegionInfo = new short[regionCount << 2];
					int dest = 0;
					for (int i = 0; i < raw.length; i++) {
						if (i % 6 == 0) {
							frameRegionInfo[dest++] = (short) raw[i];
						} else if (i % 6 == 1) {
							// The short cast makes offsets signed: the bytes FE FF give 0xFFFE,
							// which is -2.
							frameRegionInfo[dest++] = (short) ((raw[i] & 0xFF) + ((raw[i + 1] & 0xFF) << 8));
						} else if (i % 6 == 3) {
							frameRegionInfo[dest++] = (short) ((raw[i] & 0xFF) + ((raw[i + 1] & 0xFF) << 8));
						} else if (i % 6 == 5) {
							frameRegionInfo[dest++] = (short) raw[i];
						}
					}
				} else {
					// Copied as raw bytes; readers mask index and transform to 0-255 but use the
					// offset bytes as signed, giving -128 to 127.
					frameRegionInfoBytes = new byte[regionCount << 2];
					System.arraycopy(tempReadBuffer, dataStartOffset, frameRegionInfoBytes, 0, frameRegionInfoBytes.length);
					dataStartOffset += frameRegionInfoBytes.length;
				}
			}

			int frameCount = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8);

			if (frameCount > 0) {
				frameRegionCounts = new byte[frameCount];
				frameRegionOffsets = new short[frameCount];

				// Each frame record is 4 bytes: part count, a skipped byte, then the 16-bit index
				// of the frame's first part.
				for (int i = 0; i < frameCount; i++) {
					frameRegionCounts[i] = tempReadBuffer[dataStartOffset++];
					dataStartOffset++;
					frameRegionOffsets[i] = (short) ((tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8));
				}
				// skip 4 bytes per frame
				dataStartOffset += frameCount << 2;
			}

			int animFrameCount = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8);

			if (animFrameCount > 0) {
				// Wide layout: the x and y offsets of each entry are 16-bit, as for parts under
				// flag 0x400.
				if ((flags & 0x40000) != 0) {
					// 7 bytes per entry: index, byte, 16-bit x, 16-bit y, transform
					byte[] raw = new byte[animFrameCount * 7];
					System.arraycopy(tempReadBuffer, dataStartOffset, raw, 0, raw.length);
					dataStartOffset += raw.length;
					framePartInfo = new short[animFrameCount * 5];
					int dest = 0;
					for (int i = 0; i < raw.length; i++) {
						if (i % 7 == 0) {
							if (raw[i] < 0) {
								raw[i] += 256;
							}
							framePartInfo[dest++] = (short) raw[i];
						} else if (i % 7 == 1) {
							// Byte 1 is kept sign-extended here; getFrameDuration masks it back to
							// 0-255.
							framePartInfo[dest++] = (short) raw[i];
						} else if (i % 7 == 2) {
							// x comes from bytes 2-3 and y from bytes 4-5, both signed through the
							// short cast.
							framePartInfo[dest++] = (short) ((raw[i] & 0xFF) + ((raw[i + 1] & 0xFF) << 8));
						} else if (i % 7 == 4) {
							framePartInfo[dest++] = (short) ((raw[i] & 0xFF) + ((raw[i + 1] & 0xFF) << 8));
						} else if (i % 7 == 6) {
							framePartInfo[dest++] = (short) raw[i];
						}
					}
				} else {
					// Compact layout: 5 raw bytes per entry in the same field order.
					framePartInfoBytes = new byte[animFrameCount * 5];
					System.arraycopy(tempReadBuffer, dataStartOffset, framePartInfoBytes, 0, framePartInfoBytes.length);
					dataStartOffset += framePartInfoBytes.length;
				}
			}

			int animCount = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8);

			if (animCount > 0) {
				frameCounts = new byte[animCount];
				frameOffsets = new short[animCount];
				// Animation records share the 4-byte shape of frame records: count, skipped byte,
				// 16-bit first-entry index.
				for (int i = 0; i < animCount; i++) {
					frameCounts[i] = tempReadBuffer[dataStartOffset++];
					dataStartOffset++;
					frameOffsets[i] = (short) ((tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8));
				}
			}

			if (frameSlotCount > 0) {
				// Palette color format; 0x8888, 0x4444, 0x5515 and 0x6505 have decoders below.
				int textureFormat = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8);

				// Both counts are single bytes, so each is at most 255 as stored.
				paletteCount = tempReadBuffer[dataStartOffset++] & 0xFF;
				int colorCount = tempReadBuffer[dataStartOffset++] & 0xFF;

				if (drawPalettedEnabled && colorCount == 0) {
					colorCount = 256;
				}

				// Always 16 slots whatever paletteCount is; slots past paletteCount stay null.
				framePalettes = new int[16][];
				for (int i = 0; i < paletteCount; ++i) {
					framePalettes[i] = new int[colorCount];
					// 4 bytes per color.
					if (textureFormat == 0x8888 && drawRgb888Enabled) {
						int r, g, b, a;
						for (int j = 0; j < colorCount; j++) {
							b = tempReadBuffer[dataStartOffset++] & 255;
							g = tempReadBuffer[dataStartOffset++] & 255;
							r = tempReadBuffer[dataStartOffset++] & 255;
							a = tempReadBuffer[dataStartOffset++] & 255;

							// Alpha moves to the top byte; any entry that is not fully opaque
							// makes every later image of this object carry alpha.
							a = (a << 24);

							if ((a & 0xFF000000) != 0xFF000000) {
								textureImageHasAlphaChannel = true;
							}

							// Entries are stored in blue, green, red, alpha order, so bytes in file
							// order land at bits 0, 8, 16 and 24 of the ARGB int.
							framePalettes[i][j] = a | (b << 0) | (g << 8) | (r << 16);
						}
					} else if (textureFormat == 0x4444 && drawRgb444Enabled) {
						int color, r, g, b, a;
						for (int j = 0; j < colorCount; j++) {
							// Two bytes per color, low byte first, so the bytes 30 8F give 0x8F30.
							color = tempReadBuffer[dataStartOffset++] & 0x00FF | (tempReadBuffer[dataStartOffset++] & 0x00FF) << 8;

							a = (color & 0xF000);
							r = (color & 0x0F00);
							g = (color & 0x00F0);
							b = (color & 0x000F);

							if ((a & 0xF000) != 0xF000) {
								textureImageHasAlphaChannel = true;
							}

							// Each 4-bit channel is copied into both nibbles of its byte: 0x8F30
							// becomes 0x88FF3300.
							framePalettes[i][j] = (a << 16) | (a << 12) | (r << 12) | (r << 8) | (g << 8) | (g << 4) | (b << 4) | (b << 0);
						}
					} else if (textureFormat == 0x5515 && drawRgb555Enabled) {
						int color, r, g, b, a;
						for (int j = 0; j < colorCount; j++) {
							color = tempReadBuffer[dataStartOffset++] & 0x00FF | (tempReadBuffer[dataStartOffset++] & 0x00FF) << 8;

							// Bit 15 is a one-bit alpha, then 5 bits each of red, green and blue.
							a = (color & 0x8000);
							r = (color & 0x7C00);
							g = (color & 0x03E0);
							b = (color & 0x001F);

							a = a == 0x8000 ? 0xFF000000 : 0x00000000;

							if (a == 0x00000000) {
								textureImageHasAlphaChannel = true;
							}

							// Channels land in the top 5 bits of each byte with the low 3 bits
							// zero: 0x801F gives 0xFF0000F8.
							framePalettes[i][j] = (a << 0) | (r << 9) | (g << 6) | (b << 3);
						}
					} else if (textureFormat == 0x6505 && drawRgb565Enabled) {
						int color, r, g, b, a;
						for (int j = 0; j < colorCount; j++) {
							color = tempReadBuffer[dataStartOffset++] & 0x00FF | (tempReadBuffer[dataStartOffset++] & 0x00FF) << 8;

							// No alpha bit; colors are opaque unless they are the key value below.
							r = (color & 0xF800);
							g = (color & 0x07E0);
							b = (color & 0x001F);

							a = 0xFF000000;

							// Only the exact value 0xF81F turns transparent, and its color bits
							// are still stored under zero alpha.
							if (color == 0xF81F) {
								a = 0x00000000;
								textureImageHasAlphaChannel = true;
							}

							// 0xFFFF gives 0xFFF8FCF8, since green keeps 6 bits and red and blue
							// keep 5.
							framePalettes[i][j] = a | (r << 8) | (g << 5) | (b << 3);
						}
					}
				}

				// Pixel encoding of every module, read after all palettes.
				textureFormatId = (short) ((tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8));

				if (textureFormatId == 0x64F0 && drawBitmaskCompressionEnabled) {
					// mask for the palette index bits, and the shift to the run length above them
					int bitMask = colorCount - 1;
					colorPaletteBitmask = 1;
					colorPaletteBitmaskOffset = 0;
					// Counts the bits needed for an index: 16 colors give mask 15 and shift 4,
					// while 256 colors give mask 255 and shift 8, so every run then has length 0.
					while (bitMask != 0) {
						bitMask = bitMask >> 1;
						colorPaletteBitmask = colorPaletteBitmask << 1;
						colorPaletteBitmaskOffset++;
					}
					colorPaletteBitmask--;
				}

				// First pass walks a separate cursor only to size the combined array and record
				// each module's start; dataStartOffset stays put, so the second pass reads the
				// same sizes again.
				pixelDataOffsets = new int[frameSlotCount];
				int arrayIndexOffset = 0;
				int offset = dataStartOffset;
				for (int i = 0; i < frameSlotCount; i++) {
					// Each module block is a 16-bit byte length followed by that many bytes.
					int pixelDataSize = (tempReadBuffer[offset++] & 0xFF) + ((tempReadBuffer[offset++] & 0xFF) << 8);
					pixelDataOffsets[i] = arrayIndexOffset;
					offset += pixelDataSize;
					arrayIndexOffset += pixelDataSize;
				}

				pixelDataArrays = new byte[arrayIndexOffset];
				// Second pass copies each block to its recorded start, leaving the cursor after
				// the last block.
				for (int k = 0; k < frameSlotCount; k++) {
					int pixelDataSize = (tempReadBuffer[dataStartOffset++] & 0xFF) + ((tempReadBuffer[dataStartOffset++] & 0xFF) << 8);
					System.arraycopy(tempReadBuffer, dataStartOffset, pixelDataArrays, pixelDataOffsets[k], pixelDataSize);
					dataStartOffset += pixelDataSize;
				}

				// Only the arrays are made here; paintSlot builds images on demand.
				textureImages = new Image[paletteCount][];
				for (int paletteId = 0; paletteId < paletteCount; ++paletteId) {
					textureImages[paletteId] = new Image[frameSlotCount];
				}
			}

			System.gc();
		} catch (Exception e) {
		    // no-op
		} finally {
			// Both streams are closed when the stream was opened, even after a swallowed
			// exception.
			try {
				if (is != null) {
					is.close();
					dis.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private int[][] framePalettes;
	private static int[] textureImageBuffer = new int[4096];
	private boolean textureImageHasAlphaChannel;

	private short textureFormatId;
	private int colorPaletteBitmask;
	private int colorPaletteBitmaskOffset;

	private byte[] pixelDataArrays;
	private int[] pixelDataOffsets;

	/**
	 * Draws entry regionId of animation frameId; the entry names a frame, an offset and flip bits,
	 * and the origin moves by the offset before paintPart draws that frame.
	 */
	public final void paintFrame(Graphics g, int frameId, int regionId, int x, int y, int transform, int width, int height) {
		// f0 is the position of the entry's 5 values in whichever entry table flags selects.
		int f0 = (frameOffsets[frameId] + regionId) * 5;

		int partIndex;
		if ((flags & 0x40000) != 0) {
			partIndex = framePartInfo[f0] & 0xFF;
		} else {
			partIndex = framePartInfoBytes[f0] & 0xFF;
		}

		int pushX;
		// The offset is mirrored when flipped: with offset 5 and x = 100, an unflipped frame is
		// drawn at 105 and a flipped one at 95.
		if ((transform & 1) != 0) {
			if ((flags & 0x40000) != 0) {
				pushX = framePartInfo[f0 + 2];
			} else {
				pushX = framePartInfoBytes[f0 + 2];
			}
		} else if ((flags & 0x40000) != 0) {
			pushX = -framePartInfo[f0 + 2];
		} else {
			pushX = -framePartInfoBytes[f0 + 2];
		}

		int pushY;
		if ((transform & 2) != 0) {
			if ((flags & 0x40000) != 0) {
				pushY = framePartInfo[f0 + 3];
			} else {
				pushY = framePartInfoBytes[f0 + 3];
			}
		} else if ((flags & 0x40000) != 0) {
			pushY = -framePartInfo[f0 + 3];
		} else {
			pushY = -framePartInfoBytes[f0 + 3];
		}

		if ((flags & 0x40000) != 0) {
			// XOR merges the entry's flip bits with the caller's, so a flip stored in the entry
			// cancels a caller flip on the same axis.
			paintPart(g, partIndex, x - pushX, y - pushY, transform ^ (framePartInfo[f0 + 4] & 0xF), pushX, pushY);
			return;
		}
		paintPart(g, partIndex, x - pushX, y - pushY, transform ^ (framePartInfoBytes[f0 + 4] & 0xF), pushX, pushY);
	}

	/**
	 * Draws every part of frame regionIndex, placing each part at its offset from x, y, mirrored
	 * on each flipped axis.
	 */
	public final void paintPart(Graphics g, int regionIndex, int x, int y, int transform, int pushX, int pushY) {
		int entryCount = frameRegionCounts[regionIndex] & 0xFF;

		for (int i = 0; i < entryCount; i++) {
			// Parts take 4 values each, hence the shift by 2.
			int regionOffset = (frameRegionOffsets[regionIndex] + i) << 2;

			int entryX;
			int entryY;
			int entryTransform;
			int entryIndex;

			if ((flags & 0x400) != 0) {
				entryTransform = frameRegionInfo[regionOffset + 3] & 0xFF;
				entryIndex = frameRegionInfo[regionOffset] & 0xFF;
				// On a flipped axis the offset is subtracted so the part lands on the mirror side
				// of the origin.
				if ((transform & 1) != 0) {
					entryX = x - frameRegionInfo[regionOffset + 1];
				} else {
					entryX = x + frameRegionInfo[regionOffset + 1];
				}
				if ((transform & 2) != 0) {
					entryY = y - frameRegionInfo[regionOffset + 2];
				} else {
					entryY = y + frameRegionInfo[regionOffset + 2];
				}
			} else {
				entryTransform = frameRegionInfoBytes[regionOffset + 3] & 0xFF;
				entryIndex = frameRegionInfoBytes[regionOffset] & 0xFF;
				if ((transform & 1) != 0) {
					entryX = x - frameRegionInfoBytes[regionOffset + 1];
				} else {
					entryX = x + frameRegionInfoBytes[regionOffset + 1];
				}
				if ((transform & 2) != 0) {
					entryY = y - frameRegionInfoBytes[regionOffset + 2];
				} else {
					entryY = y + frameRegionInfoBytes[regionOffset + 2];
				}
			}

			// Bit 16 marks the part as a nested frame, drawn by recursion with the combined flips;
			// otherwise it is a module.
			if ((entryTransform & 16) != 0) {
				paintPart(g, entryIndex, entryX, entryY, transform ^ (entryTransform & 15), pushX, pushY);
			} else {
				if ((transform & 1) != 0) {
					// A flipped module is drawn ending at its mirrored offset: offset 5, width 10
					// and x = 100 give 85, so it covers 85 to 95, the mirror of 105 to 115.
					entryX -= frameWidths[entryIndex] & 0xFF;
				}
				if ((transform & 2) != 0) {
					entryY -= frameHeights[entryIndex] & 0xFF;
				}
				paintSlot(g, entryIndex, entryX, entryY, transform ^ (entryTransform & 15));
			}

		}
	}

	/**
	 * Draws module regionIndex with its top-left at x, y, first decoding and caching its image
	 * with palette 0 when no cached image exists.
	 */
	public final void paintSlot(Graphics g, int regionIndex, int x, int y, int transform) {
		int width = frameWidths[regionIndex] & 0xFF;
		int height = frameHeights[regionIndex] & 0xFF;

		// A zero-size module draws nothing and builds no image.
		if (width <= 0 || height <= 0) {
			return;
		}

		Image image = null;

		// Only the palette 0 cache is consulted, so other palettes' images are never used here.
		if (textureImages != null && textureImages[0] != null) {
			image = textureImages[0][regionIndex];
		}

		if (image == null) {
			int[] pixels;
			if (pixelDataArrays != null && pixelDataOffsets != null) {
				// Every slot decodes into this one shared static buffer of 4096 ints, for example
				// 64 by 64 pixels, grown for a larger slot (the packed formats may write up to 7
				// past the end). The image is built from it before the next decode reuses it.
				if (width * height > textureImageBuffer.length) {
					textureImageBuffer = new int[width * height + 7];
				}
				int[] buffer = textureImageBuffer;

				// Null when load decoded no palettes, and then nothing is drawn.
				int[] palette = framePalettes[0];

				if (palette == null) {
					pixels = null;
				} else {

					byte[] textureData = pixelDataArrays;
					// Start of this module's block inside the combined pixel data.
					int textureDataIndex = pixelDataOffsets[regionIndex];
					int destIndex = 0;
					int pixelCount = width * height;

					if (textureFormatId == 0x64F0 && drawBitmaskCompressionEnabled) {
						while (destIndex < pixelCount) {
							int value = textureData[textureDataIndex++] & 0xFF;
							int pixel = palette[(value & colorPaletteBitmask)];
							int count = value >> colorPaletteBitmaskOffset;
							// The post-decrement test runs count + 1 times, so a stored count of 0
							// still writes one pixel. With a 16-color palette, 0x43 writes index 3
							// five times.
							while (count-- >= 0) {
								buffer[destIndex++] = pixel;
							}
						}
					} else if (textureFormatId == 0x27F1 && drawSpanCompressionEnabled) {
						while (destIndex < pixelCount) {
							int value;
							// A byte above 127 is a run: 0x83 0x05 writes color 5 three times,
							// while a byte up to 127 is itself one palette index.
							if ((value = textureData[textureDataIndex++] & 0xFF) > 127) {
								int pixel = palette[textureData[textureDataIndex++] & 0xFF];
								value = value - 128;
								while (value-- > 0) {
									buffer[destIndex++] = pixel;
								}
							} else {
								buffer[destIndex++] = palette[value];
							}
						}
					} else if (textureFormatId == 0x56F2 && drawRunCompressionEnabled) {
						while (destIndex < pixelCount) {
							int value;
							// A byte above 127 starts literal pixels: 0x82 0x01 0x02 writes colors
							// 1 and 2, while 0x04 0x07 writes color 7 four times.
							if ((value = textureData[textureDataIndex++] & 0xFF) > 127) {
								value -= 128;
								while (value-- > 0) {
									buffer[destIndex++] = palette[textureData[textureDataIndex++] & 0xFF];
								}
							} else {
								int pixel = palette[textureData[textureDataIndex++] & 0xFF];
								while (value-- > 0) {
									buffer[destIndex++] = pixel;
								}
							}
						}
					} else if (textureFormatId == 0x1600 && drawBitpack4Enabled) {
						while (destIndex < pixelCount) {
							// High nibble first, two pixels per byte; an odd pixel count writes
							// one value past the count.
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 4 & 0xF];

							buffer[destIndex++] = palette[textureData[textureDataIndex] & 0xF];

							textureDataIndex++;
						}
					} else if (textureFormatId == 0x0400 && drawBitpack2Enabled) {
						while (destIndex < pixelCount) {
							// Four 2-bit indices per byte, most significant first.
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 6 & 0x3];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 4 & 0x3];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 2 & 0x3];
							buffer[destIndex++] = palette[textureData[textureDataIndex] & 0x3];
							textureDataIndex++;
						}
					} else if (textureFormatId == 0x0200 && drawBitpack1Enabled) {
						while (destIndex < pixelCount) {
							// Eight 1-bit indices per byte, most significant first, so up to 7
							// values can land past the pixel count.
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 7 & 0x1];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 6 & 0x1];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 5 & 0x1];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 4 & 0x1];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 3 & 0x1];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 2 & 0x1];
							buffer[destIndex++] = palette[textureData[textureDataIndex] >> 1 & 0x1];
							buffer[destIndex++] = palette[textureData[textureDataIndex++] & 0x1];
						}
					} else if (textureFormatId == 0x5602 && drawPalettedEnabled) {
						while (destIndex < pixelCount) {
							// One palette index per byte.
							buffer[destIndex++] = palette[textureData[textureDataIndex++] & 255];
						}
					}

					pixels = buffer;
				}
			} else {
				pixels = null;
			}

			if (pixels == null) {
				return;
			}

			image = Image.createRGBImage(pixels, width, height, textureImageHasAlphaChannel);
			// Cached in the palette 0 row so later calls skip decoding until clearImages.
			textureImages[0][regionIndex] = image;
		}

		int texImgWidth = image.getWidth();
		int texImgHeight = image.getHeight();

		// Bit 1 flips horizontally, bit 2 flips vertically and bit 4 adds a quarter turn. Anchor 0
		// puts the transformed region's top-left at x, y.
		if ((transform & 1) != 0) {
			// Flipping both axes is a half turn, so bits 1 and 2 together give TRANS_ROT180, and
			// all three bits give TRANS_ROT270.
			if ((transform & 2) != 0) {
				if ((transform & 4) != 0) {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_ROT270, x, y, 0);
				} else {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_ROT180, x, y, 0);
				}
			} else {
				if ((transform & 4) != 0) {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_MIRROR_ROT90, x, y, 0);
				} else {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_MIRROR, x, y, 0);
				}
			}
		} else {
			if ((transform & 2) != 0) {
				if ((transform & 4) != 0) {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_MIRROR_ROT270, x, y, 0);
				} else {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_MIRROR_ROT180, x, y, 0);
				}
			} else {
				if ((transform & 4) != 0) {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_ROT90, x, y, 0);
				} else {
					g.drawRegion(image, 0, 0, texImgWidth, texImgHeight, TRANS_NONE, x, y, 0);
				}
			}
		}
	}

	/**
	 * Returns byte 1 of the animation entry as 0-255, from the table flags selects.
	 */
	public final int getFrameDuration(int frameId, int regionId) {
		if ((flags & 0x40000) != 0) {
			return framePartInfo[(frameOffsets[frameId] + regionId) * 5 + 1] & 0xFF;
		}
		return framePartInfoBytes[(frameOffsets[frameId] + regionId) * 5 + 1] & 0xFF;
	}

	/**
	 * Number of entries of animation frameId.
	 */
	public final int getFrameCount(int frameId) {
		return frameCounts[frameId] & 0xFF;
	}

	/**
	 * Follows the same entry lookup as paintFrame but fills bounds with the frame's rectangle
	 * through setMatrixBounds instead of drawing.
	 */
	public final void setModuleBounds(int[] bounds, int frameId, int regionId, int x, int y, int transform, int anchorX, int anchorY) {
		int f0 = (frameOffsets[frameId] + regionId) * 5;

		int partIndex;
		if ((flags & 0x40000) != 0) {
			partIndex = framePartInfo[f0] & 0xFF;
		} else {
			partIndex = framePartInfoBytes[f0] & 0xFF;
		}

		// The anchor offsets are replaced by the entry's signed offsets only when bit 32 is set.
		// Otherwise the caller's values reach setMatrixBounds unchanged.
		if ((transform & 32) != 0) {
			if ((transform & 1) != 0) {
				if ((flags & 0x40000) != 0) {
					anchorX = framePartInfo[f0 + 2];
				} else {
					anchorX = framePartInfoBytes[f0 + 2];
				}
			} else if ((flags & 0x40000) != 0) {
				anchorX = -framePartInfo[f0 + 2];
			} else {
				anchorX = -framePartInfoBytes[f0 + 2];
			}
			if ((transform & 2) != 0) {
				if ((flags & 0x40000) != 0) {
					anchorY = framePartInfo[f0 + 3];
				} else {
					anchorY = framePartInfoBytes[f0 + 3];
				}
			} else if ((flags & 0x40000) != 0) {
				anchorY = -framePartInfo[f0 + 3];
			} else {
				anchorY = -framePartInfoBytes[f0 + 3];
			}
		}

		if ((flags & 0x40000) != 0) {
			setMatrixBounds(bounds, partIndex, x, y, transform ^ (framePartInfo[f0 + 4] & 0xF), anchorX, anchorY);
			return;
		}
		setMatrixBounds(bounds, partIndex, x, y, transform ^ (framePartInfoBytes[f0 + 4] & 0xF), anchorX, anchorY);
	}

	/**
	 * Fills bounds with left, top, right and bottom, scaled by 256, of frame regionId placed at x,
	 * y. The rectangle starts as the empty box at 0, 0, so it always contains the frame origin.
	 */
	public final void setMatrixBounds(int[] bounds, int regionId, int x, int y, int transform, int anchorX, int anchorY) {
		int left = 0;
		int top = 0;
		int w = 0;
		int h = 0;

		int regionLength = frameRegionCounts[regionId] & 0xFF;
		// bounds holds each part's own rectangle as scratch while left, top, w and h accumulate
		// the union in unflipped space.
		for (int i = 0; i < regionLength; i++) {
			int rli = (frameRegionOffsets[regionId] + i) << 2;

			// set position in the bounds array
			bounds[0] = ((flags & 0x400) != 0 ? frameRegionInfo[rli + 1] : (short) frameRegionInfoBytes[rli + 1]) << 8;

			// set position in the bounds array
			bounds[1] = ((flags & 0x400) != 0 ? frameRegionInfo[rli + 2] : (short) frameRegionInfoBytes[rli + 2]) << 8;

			int moduleIndex;
			if ((flags & 0x400) != 0) {
				moduleIndex = frameRegionInfo[rli] & 0xFF;
			} else {
				moduleIndex = frameRegionInfoBytes[rli] & 0xFF;
			}

			// set far corner in the bounds array
			bounds[2] = bounds[0] + ((frameWidths[moduleIndex] & 0xFF) << 8);

			// set far corner in the bounds array
			bounds[3] = bounds[1] + ((frameHeights[moduleIndex] & 0xFF) << 8);

			// extend the accumulated rect to contain this part's rect
			if (bounds[0] < left) {
				// Extending left keeps the right edge fixed, so the new width is the old right
				// edge minus the new left.
				w = left + w - bounds[0];
				left = bounds[0];
			}
			if (bounds[1] < top) {
				h = top + h - bounds[1];
				top = bounds[1];
			}
			if (bounds[2] > (left + w)) {
				w = bounds[2] - left;
			}
			if (bounds[3] > (top + h)) {
				h = bounds[3] - top;
			}
		}

		// Anchors are scaled to match the sizes and offsets above.
		int offsetX = anchorX << 8;
		int offsetY = anchorY << 8;

		int pushX;
		// One part at offset 2 with width 8 gives left 0 and w 2560; unflipped, pushX is 0 and the
		// result spans x to x + 2560, while flipped, pushX is 2560 and it spans x - 2560 to x.
		if ((transform & 1) != 0) {
			pushX = offsetX + (left + w);
		} else {
			pushX = offsetX - left;
		}
		int pushY;
		if ((transform & 2) != 0) {
			pushY = offsetY + (top + h);
		} else {
			pushY = offsetY - top;
		}

		// x and y are not scaled here, so callers pass them already scaled by 256.
		bounds[0] = x - pushX;
		bounds[1] = y - pushY;
		bounds[2] = (bounds[0]) + w;
		bounds[3] = (bounds[1]) + h;
	}

	/**
	 * Module regionId's rectangle at x, y, with its size scaled by 256 and no flip applied.
	 */
	public final void setSlotBounds(int[] bounds, int regionId, int x, int y) {
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = x + ((frameWidths[regionId] & 0xFF) << 8);
		bounds[3] = y + ((frameHeights[regionId] & 0xFF) << 8);
	}

	/**
	 * Drops every cached image so the next paintSlot decodes again.
	 */
	public final void clearImages() {
		for (int j = 0; j < textureImages.length; j++) {
			for (int i = 0; i < textureImages[j].length; i++) {
				textureImages[j][i] = null;
			}
		}
	}

}
