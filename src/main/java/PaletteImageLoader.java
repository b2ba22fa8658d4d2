/*
 * Loads PNG images stored as segments of a .msr resource, optionally rewrites colors in their PLTE
 * chunk, and keeps the decoded results in four public image arrays. loadImage drives each load:
 * openResource reads the segment offset table, setGrayscale and addPaletteEntry prepare the color
 * mapping and CRC table, readSegment pulls segment 0 into a byte array, applyPaletteRecolor edits
 * the palette and rewrites the chunk CRC, and Image.createImage decodes the bytes. The palette,
 * CRC table, grayscale flag, stream and offsets are shared instance state, and loadImage clears
 * them all before returning.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PaletteImageLoader {

    /**
     * When true, palette colors that no pair matches are replaced by the average of their RGB
     * channels; every shown call sets it to false.
     */
    public boolean grayscale;

    /**
     * Filled by loadImage with imageSize 14, one slot for each level from 0 to 3.
     */
    public Image frameImages[] = new Image[4];

    /**
     * Filled by loadImage with imageSize 12, one slot for each level from 0 to 5.
     */
    public Image buttonImages[] = new Image[6];

    /**
     * Filled by loadImage with imageSize 16, one slot for each level from 0 to 5.
     */
    public Image tabImages[] = new Image[6];

    /**
     * Filled by loadImage with imageSize 20 and level 0.
     */
    public Image logoImages[] = new Image[1];

    /**
     * Open only between openResource and close; readSegment may replace it with a freshly opened
     * stream.
     */
    public InputStream resourceStream;

    /**
     * Absolute byte positions of segment starts, read from the resource header; entry i + 1 marks
     * the end of segment i. Null outside a load.
     */
    public int chunkOffsets[];

    /**
     * Byte position the stream is currently at, compared with chunkOffsets to decide whether to
     * skip forward or reopen.
     */
    public int streamPosition;

    /**
     * Colors to match, as 0xRRGGBB, paired by index with paletteTo.
     */
    public int paletteFrom[];

    public int paletteTo[];

    /**
     * Number of pairs in use and the index for the next addPaletteEntry; zero means no mapping.
     */
    public int paletteCount;


    /**
     * Full resource name with the .msr suffix, kept so readSegment can reopen the stream.
     */
    public String resourceName;

    public PaletteImageLoader() {

        int recolorColors[][] = {
                {
                        0xDBDBFF, 0xDBDBFF, 0x24AA, 0x24AA
                },
                {
                        0xDBB6AA, 0xDBB6AA, 0xB6B6AA, 0xB6B6AA
                },
                {
                        0xDB9200, 0xDB9200, 0x4900, 0x4900
                },
                {
                        0xB60000, 0xB60000, 0x24AA, 0x24AA
                }
        };

        int recolorColors2[][] = {
                {
                        0x926D00, 0xFFB6AA, 0xDB9255
                },
                {
                        0x0, 0x6D4900, 0x492400
                },
                {
                        0x0, 0xB66D00, 0x924900
                },
                {
                        0x0, 0xFF9200, 0xB66D00
                }
        };

        // No resource is open until openResource fills the offset table.
        chunkOffsets = null;
        streamPosition = 0;
    }


    /**
     * imageSize picks the array (12 buttons, 16 tabs, 20 logo, 14 frames) and level picks the
     * slot. A pair not listed gets no recolor and stores no image.
     */
    public final void loadImage(String resourceName, int level, byte imageSize) {

        // Must come first, because every case sizes its buffer from chunkOffsets, which
        // openResource fills.
        openResource(resourceName);

        switch (imageSize) {

            case 12:
                if (level == 0) {

                    // setGrayscale must come before addPaletteEntry, because it clears the palette
                    // and builds the CRC table that applyPaletteRecolor needs.
                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x996601);
                } else if (level == 1) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0xFFFFFF);
                } else if (level == 2) {


                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0xFFFF00);
                } else if (level == 3) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x993300);
                } else if (level == 4) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x663300);
                } else if (level == 5) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x000000);
                }

                // Segment 0 spans chunkOffsets[0] to chunkOffsets[1]; with offsets 12 and 812 the
                // buffer holds 800 bytes.
                byte pngData[] = new byte[chunkOffsets[1] - chunkOffsets[0]];

                readSegment(0, pngData);

                // Skipped for a level with no mapping, so those bytes are decoded unchanged.
                if (paletteCount > 0 || grayscale) {

                    applyPaletteRecolor(pngData);
                }

                if (level == 0) {

                    buttonImages[0] = Image.createImage(pngData,
                            0, pngData.length);
                }

                if (level == 1) {

                    buttonImages[1] = Image.createImage(pngData,
                            0, pngData.length);
                }

                if (level == 2) {

                    buttonImages[2] = Image.createImage(pngData,
                            0, pngData.length);
                }

                if (level == 3) {

                    buttonImages[3] = Image.createImage(pngData,
                            0, pngData.length);
                }

                if (level == 4) {

                    buttonImages[4] = Image.createImage(pngData,
                            0, pngData.length);
                }

                if (level == 5) {

                    buttonImages[5] = Image.createImage(pngData,
                            0, pngData.length);
                }

                break;
            case 16:

                if (level == 0) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x996601);
                } else if (level == 1) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0xFFFFFF);
                } else if (level == 2) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x000000);
                } else if (level == 3) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x993300);
                } else if (level == 4) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0x000099);
                } else if (level == 5) {

                    setGrayscale(false);
                    addPaletteEntry(0x000000, 0xFF6600);
                }

                byte pngTabsData[] = new byte[chunkOffsets[1] - chunkOffsets[0]];

                readSegment(0, pngTabsData);

                if (paletteCount > 0 || grayscale) {

                    applyPaletteRecolor(pngTabsData);
                }

                if (level == 0) {

                    tabImages[0] = Image.createImage(pngTabsData,
                            0, pngTabsData.length);
                }

                if (level == 1) {

                    tabImages[1] = Image.createImage(pngTabsData,
                            0, pngTabsData.length);
                }

                if (level == 2) {

                    tabImages[2] = Image.createImage(pngTabsData,
                            0, pngTabsData.length);
                }

                if (level == 3) {

                    tabImages[3] = Image.createImage(pngTabsData,
                            0, pngTabsData.length);
                }

                if (level == 4) {

                    tabImages[4] = Image.createImage(pngTabsData,
                            0, pngTabsData.length);
                }

                if (level == 5) {

                    tabImages[5] = Image.createImage(pngTabsData,
                            0, pngTabsData.length);
                }

                break;

            case 20:

                if (level == 0) {

                    setGrayscale(false);
                    addPaletteEntry(0xFF6600, 0x663300);
                }

                byte pngLogoData[] = new byte[chunkOffsets[1] - chunkOffsets[0]];

                readSegment(0, pngLogoData);

                if (paletteCount > 0 || grayscale) {

                    applyPaletteRecolor(pngLogoData);
                }

                if (level == 0) {

                    logoImages[0] = Image.createImage(pngLogoData,
                            0, pngLogoData.length);
                }

                break;

            case 14:

                if (level == 0) {

                    setGrayscale(false);
                    // Level 3 maps 0x9C6A07 to itself, so the palette bytes stay the same but the
                    // CRC is still recomputed.
                    addPaletteEntry(0x9C6A07, 0x993300);
                } else if (level == 1) {

                    setGrayscale(false);
                    addPaletteEntry(0x9C6A07, 0x663300);
                } else if (level == 2) {

                    setGrayscale(false);
                    addPaletteEntry(0x9C6A07, 0xF9EFDB);
                } else if (level == 3) {

                    setGrayscale(false);
                    addPaletteEntry(0x9C6A07, 0x9C6A07);
                }

                byte celImgData[] = new byte[chunkOffsets[1] - chunkOffsets[0]];

                readSegment(0, celImgData);

                if (paletteCount > 0 || grayscale) {

                    applyPaletteRecolor(celImgData);
                }

                if (level == 0) {

                    frameImages[0] = Image.createImage(celImgData,
                            0, celImgData.length);
                }

                if (level == 1) {

                    frameImages[1] = Image.createImage(celImgData,
                            0, celImgData.length);
                }

                if (level == 2) {

                    frameImages[2] = Image.createImage(celImgData,
                            0, celImgData.length);
                }

                if (level == 3) {
                    frameImages[3] = Image.createImage(celImgData,
                            0, celImgData.length);
                }

                break;

            default:
                break;
        }

        // reset clears the mapping, CRC table and grayscale flag so the next call starts from an
        // empty palette; close then drops the offset table and closes the stream.
        System.gc();
        reset();
        close();
    }

    // The .msr resource starts with an entry count followed by count + 1 segment offsets.
    private void openResource(String s) {

        resourceName = s + ".msr";
        try {

            resourceStream = getClass().getResourceAsStream(resourceName);

            // The header's first little-endian int is the segment count; one more offset than
            // segments is read so the last segment has an end position, so a count of 1 reads two
            // offsets.
            int totalElements = readLittleEndianInt() + 1;

            chunkOffsets = new int[totalElements];

            for (int i = 0; i < totalElements; i++) {

                chunkOffsets[i] = readLittleEndianInt();
            }
        } catch (Exception ioexception) {
            ioexception.printStackTrace();
        }

        // The stream now sits just past the header, which is taken to be where the first segment
        // begins.
        streamPosition = chunkOffsets[0];
    }

    private void readSegment(int segmentIndex, byte dataBuffer[]) {

        try {

            // A target ahead of the current position is reached by skipping; a target behind it
            // needs the stream reopened and skipped from byte 0, since the stream only reads
            // forward.
            if (streamPosition <= chunkOffsets[segmentIndex]) {

                if (streamPosition < chunkOffsets[segmentIndex]) {

                    int bytesToSkip = chunkOffsets[segmentIndex] - streamPosition;

                    skipBytes(bytesToSkip);
                }
            } else {

                resourceStream.close();

                resourceStream = getClass().getResourceAsStream(resourceName);

                skipBytes(chunkOffsets[segmentIndex]);
            }

            // readFully fills the whole buffer, so the buffer length must equal the segment size.
            new DataInputStream(resourceStream).readFully(dataBuffer);

            // The whole segment has been consumed here, leaving the stream at the start of the
            // next segment.
            streamPosition = chunkOffsets[segmentIndex + 1];
        } catch (Exception ioexception) {
        }
    }

    private void skipBytes(int bytesToSkip) {

        byte skipBuffer[] = new byte[1000];

        try {

            while (bytesToSkip > 0) {

                // Skips in pieces of at most 1000 bytes through one reused buffer; 2500 bytes go
                // as 1000, 1000 and 500.
                int chunkToRead = (bytesToSkip > 1000) ? 1000
                        : bytesToSkip;


                resourceStream.read(skipBuffer, 0, chunkToRead);

                bytesToSkip -= chunkToRead;
            }
        } catch (Exception ioexception) {
        }

        System.gc();
    }

    private void setGrayscale(boolean flag) {

        grayscale = flag;
        // reset discards any palette entries added earlier and nulls the CRC table, which is then
        // rebuilt on the next line.
        reset();
        buildCrcTable();
    }

    private void addPaletteEntry(int fromColor, int toColor) {

        // Allocated after each reset, with room for seven pairs.
        if (paletteFrom == null) {

            paletteFrom = new int[7];
            paletteTo = new int[7];
        }

        paletteFrom[paletteCount] = fromColor;

        // The post-increment stores both halves of the pair at the same index before advancing
        // paletteCount.
        paletteTo[paletteCount++] = toColor;
    }

    private void reset() {

        paletteFrom = null;
        paletteTo = null;
        paletteCount = 0;
        // crcTable is nulled too, so setGrayscale must run again before the next recolor.
        crcTable = null;
        grayscale = false;
    }

    // Rewrites the PNG's PLTE entries in place and recomputes the chunk's CRC.
    private void applyPaletteRecolor(byte pngData[]) {

        // PNG chunks are length, type, data, CRC; findChunk returns the index of the type bytes,
        // so the length sits four bytes earlier and the data four bytes later.
        int plteLength = ByteArrayUtil.readInt(pngData,
                findChunk(pngData, "PLTE") - 4);

        // Each entry is three bytes, so a 48-byte PLTE holds 16 colors.
        int paletteColorCount = plteLength / 3;

        int dataOffset = findChunk(pngData, "PLTE") + 4;

        for (int i = 0; i < paletteColorCount; i++) {

            boolean found = false;

            // The top 24 bits of the int read here form the 0xRRGGBB value compared with
            // paletteFrom; the fourth byte belongs to the next entry or to the CRC.
            int paletteValue = ByteArrayUtil.readInt(pngData, dataOffset) >>> 8;

            // The first matching pair in insertion order wins.
            for (int j = 0; j < paletteCount; j++) {

                if (paletteValue == paletteFrom[j]) {

                    pngData[dataOffset] = (byte) (paletteTo[j] >>> 16 & 0xff);

                    pngData[dataOffset + 1] = (byte) (paletteTo[j] >>> 8 & 0xff);

                    pngData[dataOffset + 2] = (byte) (paletteTo[j] & 0xff);

                    found = true;
                    break;
                }
            }

            // Grayscale only changes colors that no pair matched; for 0x996601 the average is (153
            // + 102 + 1) / 3 = 85.
            if (!found && grayscale) {

                int red = paletteValue >>> 16 & 0xff;

                int green = paletteValue >>> 8 & 0xff;

                int blue = paletteValue & 0xff;

                int averageValue = (red + green + blue) / 3;

                pngData[dataOffset] = (byte) averageValue;

                pngData[dataOffset + 1] = (byte) averageValue;

                pngData[dataOffset + 2] = (byte) averageValue;
            }

            dataOffset += 3;
        }

        // The chunk CRC covers the type and the data but not the length; for 16 colors it runs
        // over 52 bytes from the type and is written right after them.
        int crcResult = computeCrc(pngData, findChunk(pngData, "PLTE"),
                paletteColorCount * 3 + 4);

        ByteArrayUtil.writeInt(pngData, findChunk(pngData, "PLTE")
                + paletteColorCount * 3 + 4, crcResult);
    }

    private int findChunk(byte pngData[], String chunkName) {

        return indexOfBytes(pngData, chunkName.getBytes());
    }

    /**
     * Returns the first index where pattern starts in large, or -1 when there is no match.
     */
    private static int indexOfBytes(byte large[], byte pattern[]) {

        for (int i = 0; i < large.length; i++) {

            int j = 0;

            while (large[i + j] == pattern[j]) {

                j++;

                if (j == pattern.length) {

                    return i;
                }
            }
        }

        return -1;
    }

    public int crcTable[];

    /**
     * The standard CRC-32 table for the reflected polynomial 0xEDB88320, the one PNG uses; each
     * entry is byte i shifted through eight steps.
     */
    private void buildCrcTable() {

        crcTable = new int[256];

        for (int i = 0; i < 256; i++) {

            int n = i;

            for (int k = 0; k < 8; k++) {

                n = ((n & 1) == 1) ? 0xEDB88320 ^ n >>> 1 : n >>> 1;
            }

            crcTable[i] = n;
        }
    }

    private int crcUpdate(int crc, byte dataBytes[], int startOffset, int byteCount) {

        int currentCrc = crc;

        for (int i = 0; i < byteCount; i++) {

            // Masking with 0xff after the xor drops the sign bits of the byte, so the index stays
            // within 0 to 255.
            currentCrc = crcTable[(currentCrc ^ dataBytes[i + startOffset]) & 0xff]
                    ^ currentCrc >>> 8;
        }

        return currentCrc;
    }

    private int computeCrc(byte data[], int startPos, int regionLength) {

        // Starting from all ones and inverting the result gives the standard CRC-32 value.
        return ~crcUpdate(-1, data, startPos, regionLength);
    }

    private int readLittleEndianInt() throws Exception {

        byte intBytes[] = new byte[4];

        resourceStream.read(intBytes);

        int b0 = intBytes[0] & 0xff;

        int b1 = intBytes[1] & 0xff;

        int b2 = intBytes[2] & 0xff;

        int b3 = intBytes[3] & 0xff;

        // Little-endian order: bytes 01 02 00 00 give 0x0201, which is 513.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    private void close() {

        // With the offsets nulled, the next load must go through openResource again.
        chunkOffsets = null;

        try {

            resourceStream.close();
        } catch (Exception ioexception) {
        }

        System.gc();
    }
}
