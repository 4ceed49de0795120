package com.allenex.eventicious.services.format;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A QR code encoder (ISO/IEC 18004): the text as UTF-8 bytes in byte mode, error correction level
 * M, the smallest of versions 1 to 10 that holds it, and the mask with the lowest penalty.
 */
final class QrCode {
    // Error correction codewords per block and number of blocks, level M, versions 1 to 10.
    private static final int[] ECC_PER_BLOCK = {10, 16, 26, 18, 24, 16, 18, 22, 22, 26};
    private static final int[] BLOCKS = {1, 1, 1, 2, 2, 4, 4, 4, 5, 5};

    private final int version;
    private final int size;
    private final boolean[][] modules;
    private final boolean[][] function;

    private QrCode(final int version) {
        this.version = version;
        size = version * 4 + 17;
        modules = new boolean[size][size];
        function = new boolean[size][size];
    }

    /**
     * The modules of the code, [y][x], true for dark.
     */
    static boolean[][] encode(final String text) {
        final byte[] data = text.getBytes(StandardCharsets.UTF_8);

        for (int version = 1; version <= ECC_PER_BLOCK.length; version++) {
            final int capacity = dataCodewords(version) * 8;
            final int countBits = version < 10 ? 8 : 16;
            if (4 + countBits + data.length * 8 <= capacity) {
                final QrCode code = new QrCode(version);
                code.draw(code.codewords(data, countBits, capacity));
                return code.modules;
            }
        }
        throw new IllegalArgumentException("Text too long for a QR code: " + data.length + " bytes");
    }

    private byte[] codewords(final byte[] data, final int countBits, final int capacity) {
        final byte[] buffer = new byte[capacity / 8];
        int bit = 0;
        bit = append(buffer, bit, 0b0100, 4);
        bit = append(buffer, bit, data.length, countBits);
        for (byte b : data) {
            bit = append(buffer, bit, b & 0xFF, 8);
        }
        // Terminator of up to four zero bits, then to a whole byte, then the pad bytes.
        bit = Math.min(bit + 4, capacity);
        for (int i = (bit + 7) / 8, pad = 0xEC; i < buffer.length; i++, pad ^= 0xEC ^ 0x11) {
            buffer[i] = (byte) pad;
        }
        return addErrorCorrection(buffer);
    }

    private static int append(final byte[] buffer, int bit, final int value, final int length) {
        for (int i = length - 1; i >= 0; i--, bit++) {
            buffer[bit >>> 3] |= ((value >>> i) & 1) << (7 - (bit & 7));
        }
        return bit;
    }

    private byte[] addErrorCorrection(final byte[] data) {
        final int blocks = BLOCKS[version - 1];
        final int eccLength = ECC_PER_BLOCK[version - 1];
        final int rawCodewords = rawDataModules(version) / 8;
        final int shortBlocks = blocks - rawCodewords % blocks;
        final int shortLength = rawCodewords / blocks;
        final byte[] divisor = divisor(eccLength);

        // Short blocks get a gap at the end of their data, so that all blocks line up.
        final byte[][] parts = new byte[blocks][];
        for (int i = 0, k = 0; i < blocks; i++) {
            final int length = shortLength - eccLength + (i < shortBlocks ? 0 : 1);
            final byte[] part = Arrays.copyOfRange(data, k, k + length);
            k += length;
            parts[i] = Arrays.copyOf(part, shortLength + 1);
            System.arraycopy(remainder(part, divisor), 0, parts[i], shortLength + 1 - eccLength, eccLength);
        }

        final byte[] result = new byte[rawCodewords];
        int n = 0;
        for (int i = 0; i < parts[0].length; i++) {
            for (int j = 0; j < blocks; j++) {
                if (i != shortLength - eccLength || j >= shortBlocks) {
                    result[n++] = parts[j][i];
                }
            }
        }
        return result;
    }

    private static byte[] divisor(final int degree) {
        final byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = (byte) multiply(result[j] & 0xFF, root);
                if (j + 1 < degree) {
                    result[j] ^= result[j + 1];
                }
            }
            root = multiply(root, 0x02);
        }
        return result;
    }

    private static byte[] remainder(final byte[] data, final byte[] divisor) {
        final byte[] result = new byte[divisor.length];
        for (byte b : data) {
            final int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= multiply(divisor[i] & 0xFF, factor);
            }
        }
        return result;
    }

    // Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1.
    private static int multiply(final int x, final int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private static int rawDataModules(final int version) {
        int result = (16 * version + 128) * version + 64;
        if (version >= 2) {
            final int align = version / 7 + 2;
            result -= (25 * align - 10) * align - 55;
            if (version >= 7) {
                result -= 36;
            }
        }
        return result;
    }

    private static int dataCodewords(final int version) {
        return rawDataModules(version) / 8 - ECC_PER_BLOCK[version - 1] * BLOCKS[version - 1];
    }

    private void draw(final byte[] codewords) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        finder(3, 3);
        finder(size - 4, 3);
        finder(3, size - 4);

        final int[] align = alignmentPositions();
        for (int i = 0; i < align.length; i++) {
            for (int j = 0; j < align.length; j++) {
                final boolean corner = (i == 0 && j == 0) || (i == 0 && j == align.length - 1) || (i == align.length - 1 && j == 0);
                if (!corner) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dx = -2; dx <= 2; dx++) {
                            set(align[i] + dx, align[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                        }
                    }
                }
            }
        }
        formatBits(0);
        versionBits();

        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    final int x = right - j;
                    final int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (!function[y][x] && i < codewords.length * 8) {
                        modules[y][x] = ((codewords[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                        i++;
                    }
                }
            }
        }

        int best = 0;
        int bestPenalty = Integer.MAX_VALUE;
        for (int mask = 0; mask < 8; mask++) {
            applyMask(mask);
            formatBits(mask);
            final int penalty = penalty();
            if (penalty < bestPenalty) {
                best = mask;
                bestPenalty = penalty;
            }
            applyMask(mask);
        }
        applyMask(best);
        formatBits(best);
    }

    private void finder(final int x, final int y) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                final int distance = Math.max(Math.abs(dx), Math.abs(dy));
                if (x + dx >= 0 && x + dx < size && y + dy >= 0 && y + dy < size) {
                    set(x + dx, y + dy, distance != 2 && distance != 4);
                }
            }
        }
    }

    private int[] alignmentPositions() {
        if (version == 1) {
            return new int[0];
        }
        final int count = version / 7 + 2;
        final int step = (version * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
        final int[] result = new int[count];
        result[0] = 6;
        for (int i = count - 1, position = size - 7; i >= 1; i--, position -= step) {
            result[i] = position;
        }
        return result;
    }

    // Level M has the format bits 00.
    private void formatBits(final int mask) {
        int remainder = mask;
        for (int i = 0; i < 10; i++) {
            remainder = (remainder << 1) ^ ((remainder >>> 9) * 0x537);
        }
        final int bits = (mask << 10 | remainder) ^ 0x5412;

        for (int i = 0; i <= 5; i++) {
            set(8, i, bit(bits, i));
        }
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(8, size - 15 + i, bit(bits, i));
        }
        set(8, size - 8, true);
    }

    private void versionBits() {
        if (version < 7) {
            return;
        }
        int remainder = version;
        for (int i = 0; i < 12; i++) {
            remainder = (remainder << 1) ^ ((remainder >>> 11) * 0x1F25);
        }
        final int bits = version << 12 | remainder;
        for (int i = 0; i < 18; i++) {
            final int a = size - 11 + i % 3;
            final int b = i / 3;
            set(a, b, bit(bits, i));
            set(b, a, bit(bits, i));
        }
    }

    private void applyMask(final int mask) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final boolean invert;
                switch (mask) {
                    case 0: invert = (x + y) % 2 == 0; break;
                    case 1: invert = y % 2 == 0; break;
                    case 2: invert = x % 3 == 0; break;
                    case 3: invert = (x + y) % 3 == 0; break;
                    case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                    case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                    case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                    default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                }
                modules[y][x] ^= invert && !function[y][x];
            }
        }
    }

    // Runs of five or more alike, 2x2 blocks alike and the share of dark modules; the finder-like
    // pattern rule is left out.
    private int penalty() {
        int result = 0;
        int dark = 0;
        for (int a = 0; a < size; a++) {
            int rowRun = 1;
            int columnRun = 1;
            for (int b = 0; b < size; b++) {
                if (modules[a][b]) {
                    dark++;
                }
                if (b > 0) {
                    rowRun = modules[a][b] == modules[a][b - 1] ? rowRun + 1 : 1;
                    columnRun = modules[b][a] == modules[b - 1][a] ? columnRun + 1 : 1;
                    result += (rowRun == 5 ? 3 : rowRun > 5 ? 1 : 0) + (columnRun == 5 ? 3 : columnRun > 5 ? 1 : 0);
                }
                if (a > 0 && b > 0) {
                    final boolean c = modules[a][b];
                    if (c == modules[a - 1][b] && c == modules[a][b - 1] && c == modules[a - 1][b - 1]) {
                        result += 3;
                    }
                }
            }
        }
        final int total = size * size;
        return result + (Math.abs(dark * 20 - total * 10) + total - 1) / total * 10;
    }

    private void set(final int x, final int y, final boolean dark) {
        modules[y][x] = dark;
        function[y][x] = true;
    }

    private static boolean bit(final int value, final int index) {
        return ((value >>> index) & 1) != 0;
    }
}
