/*
 * Checks the text helpers imported from PerfectKickActivity, which size strings and draw them into
 * RGBA byte buffers, under Robolectric's native graphics. A Paint at text size 20 with
 * anti-aliasing gives the expected widths. tex() allocates a buffer with power-of-two sides,
 * renders into it and stores the row width in W. ink() then uses that W to find the box of drawn
 * pixels, so it must run on the buffer from the latest tex() call.
 */
package com.telneza.PerfectKick;

import static com.telneza.PerfectKick.PerfectKickActivity.*;
import static org.junit.Assert.*;

import android.graphics.*;

import com.telneza.PerfectKick.google.startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTextureTest {
	/**
	 * Reference paint, which must keep the size 20 that every helper call passes.
	 */
	final Paint p = new Paint();
	/**
	 * Row stride in pixels of the last buffer tex() built; ink() divides pixel indices by it.
	 */
	int W;

	{
		// The initializer runs for every test instance, so each test starts with the startup
		// activity built and set up.
		Robolectric.buildActivity(startup.class).setup();
		p.setTextSize(20);
		p.setAntiAlias(true);
	}

	/** Width that holds "abc" of "abcabc" but not "abca". */
	int fit() {
		float[] ws = new float[6];
		p.getTextWidths("abcabc", ws);
		// The first three glyph widths are summed and truncated, and 2 pixels of slack are added.
		return (int) (ws[0] + ws[1] + ws[2]) + 2;
	}

	byte[] tex(String s, int w, int h, boolean wrap, boolean centre) {
		int[] ow = {0}, oh = {0};
		// Sides are rounded up to powers of two, e.g. a width of 40 gives a stride of 64, matching
		// the texture layout the helper fills.
		W = ccNextPOT(w);
		byte[] px = new byte[W * ccNextPOT(h) * 4];
		getStringTextureWithSystemFont(s, 20, w, h, ow, oh, 0xffffff, wrap, centre, px);
		return px;
	}

	/** Left, top, right, bottom of the drawn pixels. */
	int[] ink(byte[] px) {
		// Left starts at W and top at px.length, both larger than any real column or row, and
		// right and bottom start at -1, so a blank buffer returns these values unchanged.
		int[] b = {W, px.length, -1, -1};
		// Each pixel is 4 bytes, and a nonzero fourth byte counts as ink.
		for (int i = 0; i < px.length / 4; i++)
			if (px[i * 4 + 3] != 0) {
				b[0] = Math.min(b[0], i % W);
				b[1] = Math.min(b[1], i / W);
				b[2] = Math.max(b[2], i % W);
				b[3] = Math.max(b[3], i / W);
			}
		return b;
	}

	@Test
	public void textureHoldsTextInColour() {
		int[] w = {0}, h = {0};
		byte[] px = new byte[64 * 64 * 4];
		// The asserted output sizes are the padded texture sides: 50 and 40 both round up to 64.
		getStringTextureWithSystemFont("HI", 40, 50, 40, w, h, 0xff123456, false, false, px);
		assertArrayEquals(new int[] {64, 64}, new int[] {w[0], h[0]});
		// in the host's byte order
		Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Letting Bitmap encode the colour gives the expected bytes without assuming a byte order.
		one.eraseColor(0xff123456);
		ByteBuffer want = ByteBuffer.allocate(4);
		one.copyPixelsToBuffer(want);
		int solid = 0;
		for (int i = 0; i < px.length; i += 4)
			if (px[i + 3] == -1) {
				solid++;
				assertArrayEquals(want.array(), Arrays.copyOfRange(px, i, i + 4));
			}
		// Guards against an empty render, where the loop would check nothing.
		assertTrue(solid > 0);
	}

	@Test
	public void sizeUnwrappedAndWrapped() {
		int line = p.getFontMetricsInt(null);
		// A width of -1 gives one unbroken line whose width is measureText plus 1.
		int[] w = {-1}, h = {0};
		getStringSizeWithSystemFont("abcabc", 20, w, h);
		assertArrayEquals(new int[] {(int) p.measureText("abcabc") + 1, line}, new int[] {w[0], h[0]});
		// At fit() width, "abcabc" breaks into two "abc" lines, so the height doubles.
		w[0] = fit();
		getStringSizeWithSystemFont("abcabc", 20, w, h);
		assertArrayEquals(new int[] {(int) p.measureText("abc") + 1, 2 * line}, new int[] {w[0], h[0]});
	}

	@Test
	public void textureWrapsCutsAndFitsCentredText() {
		int[] b = ink(tex("abcabc", fit(), 64, true, false));
		// Ink stops left of the limit and reaches below the first line, so a second line was
		// drawn.
		assertTrue(b[2] < fit() && b[3] > p.getFontSpacing());
		int cut = (int) Math.ceil(p.measureText("abc..."));
		// A longer string at the same limit renders byte for byte like "abc...".
		assertArrayEquals(tex("abc...", cut, 32, false, false), tex("abcdefgh", cut, 32, false, false));
		// centred: in the middle; squeezed to the texture when wider
		b = ink(tex("ab", 64, 32, false, true));
		// The middle of a 64-pixel row is 31.5 (columns 0 to 63), and 3 pixels of tolerance are
		// allowed.
		assertEquals(31.5, (b[0] + b[2]) / 2.0, 3);
		b = ink(tex("l                              l", 64, 32, false, true));
		// The ink stays inside the texture yet spans more than 48 of its 64 columns.
		assertTrue(b[0] >= 0 && b[2] - b[0] > 48);
	}

	@Test
	public void commentRules() {
		// 100 rounds up to 128, 64, 0 and 1 stay as they are, and 2^30+1 overflows to 1<<31, which
		// is Integer.MIN_VALUE.
		assertArrayEquals(new int[] {128, 64, 0, 1, Integer.MIN_VALUE},
				new int[] {ccNextPOT(100), ccNextPOT(64), ccNextPOT(0), ccNextPOT(1), ccNextPOT((1 << 30) + 1)});
		// A paint that gives every character 4 pixels, so line breaks depend only on character
		// count.
		Paint four = new Paint() {
			@Override
			public int getTextWidths(String s, float[] w) {
				Arrays.fill(w, 4);
				return w.length;
			}
		};
		// With a limit of 10, "ab" is 8 pixels and fits, while "abc" would be 12, so the break
		// falls after b.
		assertEquals(Arrays.asList("ab", "c"), breakStringWithWidth("abc", four, 10));
		assertTrue(breakStringWithWidth("", four, 10).isEmpty());
		// A limit of 3 is narrower than one character, so the first line comes back empty.
		assertEquals("", breakStringWithWidth("abc", four, 3).get(0));
		assertEquals("abcdefgh", getStringByWidthLimit("abcdefgh", 20, 1000));
		assertEquals("abc...", getStringByWidthLimit("abcdefgh", 20, (int) Math.ceil(p.measureText("abc..."))));
		// Even a limit of 0 still yields the bare ellipsis.
		assertEquals("...", getStringByWidthLimit("abcdefgh", 20, 0));
	}
}
