/*
 * Decodes a GIF stream into a list of fully composed frames, each stored with its delay. decode
 * resets the per-stream state and reads the header and global colour table; readContents then
 * walks the blocks until the trailer. Extension blocks set disposal, transparency and delay for
 * the next image, and each image descriptor is LZW-decoded into palette indices, composed over
 * earlier output according to the last disposal method, and turned into an RGB Image. Errors are
 * recorded in status (0 ok, 1 format error, 2 no stream) instead of being thrown, and the read
 * loops stop once status is non-zero.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder {
    private DataInputStream input;
    private int status;
    private int width;
    private int height;
    private boolean gctFlag;
    private int gctSize;
    private int[] gct;
    private int[] lct;
    private int[] act;
    private int bgIndex;
    private int bgColor;
    private int lastBgColor;
    private boolean lctFlag;
    private boolean interlace;
    private int lctSize;
    private int ix;
    private int iy;
    private int iw;
    private int ih;
    private int lrx;
    private int lry;
    private int lrw;
    private int lrh;
    private Image image;
    private Image lastImage;
    /**
     * Holds one data sub-block; a sub-block's length byte allows at most 255 bytes.
     */
    private byte[] block = new byte[256];
    private int blockSize = 0;
    private int dispose = 0;
    private int lastDispose = 0;
    private boolean transparency = false;
    private int delay = 0;
    private int transIndex;
    /**
     * LZW dictionary: entry n is the string of entry prefix[n] followed by byte suffix[n], and
     * 4096 entries cover every 12-bit code. pixelStack gathers a string's bytes in reverse so they
     * can be popped in stream order.
     */
    private short[] prefix;
    private byte[] pixelStack;
    private byte[] suffix;
    private byte[] pixels;
    private Vector frames;
    private int frameCount;

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Returns null for an index outside 0 to frameCount - 1.
     */
    public final Image getFrame(int index) {
        Image frame = null;
        if (index >= 0 && index < this.frameCount) {
            frame = ((ImageHolder) this.frames.elementAt(index)).image;
        }
        return frame;
    }

    /**
     * Clears state from any earlier call first, so one decoder can be reused for several streams;
     * the stream is closed before the status is returned.
     */
    public final int decode(DataInputStream dataInputStream) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector();
        this.gct = null;
        this.lct = null;
        this.lastImage = null;
        this.lastDispose = 0;
        this.dispose = 0;
        this.transparency = false;
        this.transIndex = 0;
        this.delay = 0;
        this.bgColor = 0;
        if (dataInputStream != null) {
            this.input = dataInputStream;
            readHeader();
            if (!hasError()) {
                readContents();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        } else {
            this.status = 2;
        }
        try {
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.status;
    }

    private boolean hasError() {
        boolean error = false;
        if (this.status != 0) {
            error = true;
        }
        return error;
    }

    /**
     * An I/O exception sets status 1 and yields 0; at end of stream read returns -1, which
     * readContents treats as an unknown block type.
     */
    private int readByte() {
        int value = 0;
        try {
            value = this.input.read();
        } catch (Exception e) {
            this.status = 1;
        }
        return value;
    }

    /**
     * Reads a length byte and then loops until that many bytes are in block, since read may return
     * fewer bytes than asked. A zero length is the block terminator and returns 0; a short read
     * sets status 1.
     */
    private int readBlock() {
        this.blockSize = readByte();
        int n = 0;
        if (this.blockSize > 0) {
            try {
                int count = 0;
                while (n < this.blockSize && (count = this.input.read(this.block, n, this.blockSize - n)) != -1) {
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (n < this.blockSize) {
                this.status = 1;
            }
        }
        return n;
    }

    /**
     * Turns ncolors RGB triples into opaque ARGB ints; for example, bytes 255, 128, 0 become
     * 0xFFFF8000. The table always has 256 slots so any 8-bit index can be looked up, and slots
     * past ncolors stay 0, which composition skips.
     */
    private int[] readColorTable(int ncolors) {
        int nbytes = ncolors * 3;
        byte[] bytes = new byte[nbytes];
        try {
            this.input.readFully(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] table = new int[256];
        int i = 0;
        int j = 0;
        while (i < ncolors) {
            int r = bytes[j] & 255;
            j++;
            int g = bytes[j] & 255;
            j++;
            int b = bytes[j] & 255;
            j++;
            int slot = i;
            i++;
            table[slot] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void readContents() {
        boolean done = false;
        // Dispatches on the block introducer: 0x21 extension, 0x2C image, 0x3B trailer. A stray 0
        // is ignored, and any other byte sets a format error.
        while (!done && !hasError()) {
            switch (readByte()) {
                case 0:
                    break;
                case 33:
                    // extension block
                    switch (readByte()) {
                        case 249:
                            // graphic control extension
                            readByte();
                            int packed = readByte();
                            // Bits 2 to 4 hold the disposal method, and an unspecified 0 is
                            // treated as 1; bit 0 flags a transparent index.
                            this.dispose = (packed & 28) >> 2;
                            if (this.dispose == 0) {
                                this.dispose = 1;
                            }
                            this.transparency = (packed & 1) != 0;
                            int delayTime = readShort();
                            // The delay arrives in hundredths of a second and is kept in
                            // milliseconds, so 5 becomes 50.
                            this.delay = delayTime * 10;
                            this.transIndex = readByte();
                            // Consumes the block terminator.
                            readByte();
                            break;
                        case 255:
                            // application extension
                            readBlock();
                            // The first 11 bytes of the block name the application extension;
                            // NETSCAPE2.0 and any other name both have their remaining sub-blocks
                            // read and discarded.
                            String str = "";
                            for (int i = 0; i < 11; i++) {
                                str = new StringBuffer().append(str).append((char) this.block[i]).toString();
                            }
                            if (str.equals("NETSCAPE2.0")) {
                                readNetscapeExt();
                                break;
                            } else {
                                skip();
                                break;
                            }
                        default:
                            skip();
                            break;
                    }
                    break;
                case 44:
                    // image descriptor
                    this.ix = readShort();
                    this.iy = readShort();
                    this.iw = readShort();
                    this.ih = readShort();
                    int flags = readByte();
                    this.lctFlag = (flags & 128) != 0;
                    this.interlace = (flags & 64) != 0;
                    // Local table size is 2 to the power of (low 3 bits + 1), so flags ending in 7
                    // give 256 colours.
                    this.lctSize = 2 << (flags & 7);
                    if (this.lctFlag) {
                        this.lct = readColorTable(this.lctSize);
                        this.act = this.lct;
                    } else {
                        this.act = this.gct;
                        // When the background index is also the transparent index, the background
                        // colour becomes 0, which is later used to clear areas.
                        if (this.bgIndex == this.transIndex) {
                            this.bgColor = 0;
                        }
                    }
                    int savedColor = 0;
                    // The transparent slot is set to 0 while this frame is built so its pixels are
                    // skipped, then savedColor is put back; this matters because act may be the
                    // global table shared by later frames.
                    if (this.transparency && this.act != null) {
                        savedColor = this.act[this.transIndex];
                        this.act[this.transIndex] = 0;
                    }
                    // A GIF with neither table is corrupt.
                    if (this.act == null) {
                        this.status = 1;
                    }
                    if (!hasError()) {
                        // LZW-decode the image data into pixel indices
                        int npix = this.iw * this.ih;
                        // Buffers are reallocated only when a frame has more pixels than any
                        // before it; smaller frames reuse them.
                        if (this.pixels == null || this.pixels.length < npix) {
                            this.pixels = new byte[npix];
                        }
                        if (this.prefix == null) {
                            this.prefix = new short[4096];
                        }
                        if (this.suffix == null) {
                            this.suffix = new byte[4096];
                        }
                        if (this.pixelStack == null) {
                            this.pixelStack = new byte[4097];
                        }
                        int dataSize = readByte();
                        // Codes are at most 12 bits wide, so a larger minimum size is corrupt.
                        if (dataSize > 11) {
                            this.status = 1;
                            break;
                        }
                        // For dataSize 8, clear is 256, end-of-information is 257, the first free
                        // slot is 258, and codes start 9 bits wide.
                        int clear = 1 << dataSize;
                        int endOfInformation = clear + 1;
                        int available = clear + 2;
                        int oldCode = -1;
                        int codeSize = dataSize + 1;
                        int codeMask = (1 << codeSize) - 1;
                        // Dictionary roots: each code below clear stands for its own single byte.
                        for (int entry = 0; entry < clear; entry++) {
                            this.prefix[entry] = 0;
                            this.suffix[entry] = (byte) entry;
                        }
                        int blockIndex = 0;
                        int pixelIndex = 0;
                        int top = 0;
                        int first = 0;
                        int count = 0;
                        int bits = 0;
                        int datum = 0;
                        int decoded = 0;
                        // Each iteration outputs one pixel. When pixelStack is empty, bytes from
                        // the sub-blocks are packed into datum, least significant bit first, until
                        // a whole code is available; that code's string is then pushed in reverse,
                        // and later iterations pop it.
                        while (decoded < npix) {
                            if (top == 0) {
                                if (bits < codeSize) {
                                    if (count == 0) {
                                        count = readBlock();
                                        // Running out of sub-blocks ends decoding early, and the
                                        // loop below fills the remaining pixels with index 0.
                                        if (count <= 0) {
                                            break;
                                        }
                                        blockIndex = 0;
                                    }
                                    datum += (this.block[blockIndex] & 255) << bits;
                                    bits += 8;
                                    blockIndex++;
                                    count--;
                                    continue;
                                }
                                int code = datum & codeMask;
                                datum >>= codeSize;
                                bits -= codeSize;
                                // A code beyond the next free slot cannot be decoded, and
                                // end-of-information ends the image.
                                if (code > available || code == endOfInformation) {
                                    break;
                                }
                                // Clear restores the starting code width and dictionary size; old
                                // entries are overwritten as new ones are added.
                                if (code == clear) {
                                    codeSize = dataSize + 1;
                                    codeMask = (1 << codeSize) - 1;
                                    available = clear + 2;
                                    oldCode = -1;
                                    continue;
                                }
                                // The first code after a clear is a root, so it is output directly
                                // and no entry is added.
                                if (oldCode == -1) {
                                    this.pixelStack[top++] = this.suffix[code];
                                    oldCode = code;
                                    first = code;
                                    continue;
                                }
                                int inCode = code;
                                // A code equal to the next free slot is not yet defined: its
                                // string is the previous string plus that string's first byte, so
                                // first is pushed and oldCode's chain is walked.
                                if (code == available) {
                                    this.pixelStack[top++] = (byte) first;
                                    code = oldCode;
                                }
                                // Follows prefix links back to a root, pushing suffix bytes, which
                                // come out in reverse order.
                                while (code > clear) {
                                    this.pixelStack[top++] = this.suffix[code];
                                    code = this.prefix[code];
                                }
                                first = this.suffix[code] & 255;
                                // A full dictionary of 4096 entries stops decoding of this image.
                                if (available >= 4096) {
                                    break;
                                }
                                this.pixelStack[top++] = (byte) first;
                                // The new entry is the previous string followed by the first byte
                                // of the current one.
                                this.prefix[available] = (short) oldCode;
                                this.suffix[available] = (byte) first;
                                available++;
                                // When available reaches the next power of two, the code width
                                // grows by one bit, up to 12 bits. For example, at 512 the width
                                // goes from 9 to 10 and codeMask from 511 to 1023.
                                if ((available & codeMask) == 0 && available < 4096) {
                                    codeSize++;
                                    codeMask += available;
                                }
                                oldCode = inCode;
                            }
                            top--;
                            this.pixels[pixelIndex++] = this.pixelStack[top];
                            decoded++;
                        }
                        for (int rest = pixelIndex; rest < npix; rest++) {
                            this.pixels[rest] = 0;
                        }
                        // Discards any remaining data sub-blocks up to the terminator.
                        skip();
                        if (!hasError()) {
                            this.frameCount++;
                            this.image = Image.createImage(this.width, this.height);
                            int[] dest = new int[this.width * this.height];
                            // Unless the last disposal was 0, composition starts from the previous
                            // output. Disposal 3 instead starts from the frame before the previous
                            // one: while building frame 3 it takes frame 1 (index 0), and for
                            // frame 2 it starts from an empty canvas. Disposal 2 also clears the
                            // previous frame's rectangle.
                            if (this.lastDispose > 0) {
                                if (this.lastDispose == 3) {
                                    int previous = this.frameCount - 2;
                                    if (previous > 0) {
                                        this.lastImage = getFrame(previous - 1);
                                    } else {
                                        this.lastImage = null;
                                    }
                                }
                                if (this.lastImage != null) {
                                    this.lastImage.getRGB(dest, 0, this.width, 0, 0, this.width, this.height);
                                    if (this.lastDispose == 2) {
                                        // clear the previous frame's area
                                        int fillColor = 0;
                                        // With transparency on, the cleared area becomes 0;
                                        // otherwise it takes the background colour saved with the
                                        // previous frame.
                                        if (!this.transparency) {
                                            fillColor = this.lastBgColor;
                                        }
                                        // Clipped to the canvas, as the frame itself was drawn.
                                        for (int row = 0; row < this.lrh && this.lry + row < this.height; row++) {
                                            int start = ((this.lry + row) * this.width) + this.lrx;
                                            int end = Math.min(start + this.lrw, (this.lry + row + 1) * this.width);
                                            for (int k = start; k < end; k++) {
                                                dest[k] = fillColor;
                                            }
                                        }
                                    }
                                }
                            }
                            // Interlaced rows come in four passes: every 8th row from 0, every 8th
                            // from 4, every 4th from 2, then every 2nd from 1. For ih of 8 the
                            // order is 0, 4, 2, 6, 1, 3, 5, 7.
                            int pass = 1;
                            int inc = 8;
                            int iline = 0;
                            for (int y = 0; y < this.ih; y++) {
                                int line = y;
                                if (this.interlace) {
                                    if (iline >= this.ih) {
                                        switch (++pass) {
                                            case 2:
                                                iline = 4;
                                                break;
                                            case 3:
                                                iline = 2;
                                                inc = 4;
                                                break;
                                            case 4:
                                                iline = 1;
                                                inc = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    line = iline;
                                    iline += inc;
                                }
                                // Rows below the canvas are dropped and each row is cut at the
                                // right edge, while sx still follows the decoded row y because
                                // pixels are in stream order.
                                int destLine = line + this.iy;
                                if (destLine < this.height) {
                                    int rowStart = destLine * this.width;
                                    int dx = rowStart + this.ix;
                                    int dlim = dx + this.iw;
                                    if (rowStart + this.width < dlim) {
                                        dlim = rowStart + this.width;
                                    }
                                    int sx = y * this.iw;
                                    while (dx < dlim) {
                                        int colorIndex = this.pixels[sx] & 255;
                                        sx++;
                                        int color = this.act[colorIndex];
                                        // A colour of 0, whether from the transparent slot or an
                                        // unused table entry, leaves the pixel underneath
                                        // unchanged.
                                        if (color != 0) {
                                            dest[dx] = color;
                                        }
                                        dx++;
                                    }
                                }
                            }
                            this.image = Image.createRGBImage(dest, this.width, this.height, false);
                            this.frames.addElement(new ImageHolder(this.image, this.delay));
                            if (this.transparency) {
                                this.act[this.transIndex] = savedColor;
                            }
                            // Remembers this frame's disposal, rectangle, image and background for
                            // composing the next one, then resets the settings that a graphic
                            // control extension supplies.
                            this.lastDispose = this.dispose;
                            this.lrx = this.ix;
                            this.lry = this.iy;
                            this.lrw = this.iw;
                            this.lrh = this.ih;
                            this.lastImage = this.image;
                            this.lastBgColor = this.bgColor;
                            this.dispose = 0;
                            this.transparency = false;
                            this.delay = 0;
                            this.lct = null;
                        }
                    }
                    break;
                case 59:
                    // trailer
                    done = true;
                    break;
                default:
                    this.status = 1;
                    break;
            }
        }
    }

    /**
     * The 6-byte signature only has to start with GIF, so any version is accepted. The logical
     * screen size sets the canvas of every frame, and the background colour comes from the global
     * table when there is one.
     */
    private void readHeader() {
        String str = "";
        for (int i = 0; i < 6; i++) {
            str = new StringBuffer().append(str).append((char) readByte()).toString();
        }
        if (!str.startsWith("GIF")) {
            this.status = 1;
            return;
        }
        this.width = readShort();
        this.height = readShort();
        int packed = readByte();
        this.gctFlag = (packed & 128) != 0;
        this.gctSize = 2 << (packed & 7);
        this.bgIndex = readByte();
        // Skips the pixel aspect ratio byte.
        readByte();
        if (this.gctFlag && !hasError()) {
            this.gct = readColorTable(this.gctSize);
            this.bgColor = this.gct[this.bgIndex];
        }
    }

    private void readNetscapeExt() {
        do {
            readBlock();
        } while (this.blockSize > 0 && !hasError());
    }

    /**
     * Values are little-endian, so bytes 0x40 and 0x01 give 320.
     */
    private int readShort() {
        return readByte() | (readByte() << 8);
    }

    /**
     * Reads sub-blocks until a zero-length terminator or an error.
     */
    private void skip() {
        do {
            readBlock();
        } while (this.blockSize > 0 && !hasError());
    }
}
