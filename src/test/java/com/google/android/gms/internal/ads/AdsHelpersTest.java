package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.util.Clock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The three ads-internal helpers, through the stand-ins of the types they name. */
public class AdsHelpersTest {

	static class TestClock implements Clock {
		long now;

		@Override
		public long currentTimeMillis() {
			return now;
		}

		@Override
		public long currentThreadTimeMillis() {
			return 0;
		}

		@Override
		public long elapsedRealtime() {
			return 0;
		}

		@Override
		public long nanoTime() {
			return 0;
		}
	}

	@Test
	public void helpersForwardBuildAndTellTheDeadline() throws Exception {
		// I1: a read and a sample go to K1 with a trailing 0
		List<Object[]> calls = new ArrayList<>();
		K1 target = new K1() {
			public int c(sC0 source, int count, boolean flag, int part) {
				calls.add(new Object[]{source, count, flag, part});
				return 42;
			}

			public void d(BZ source, int count, int part) {
				calls.add(new Object[]{source, count, part});
			}
		};
		sC0 in = new sC0();
		BZ buffer = new BZ();
		assertEquals(42, I1.a(target, in, 7, true));
		I1.b(target, buffer, 9);
		assertArrayEquals(new Object[]{in, 7, true, 0}, calls.get(0));
		assertArrayEquals(new Object[]{buffer, 9, 0}, calls.get(1));

		// O00: a p00 from the first, second and fourth providers and Kg.g's value at c()
		V20 first = new V20();
		TestClock clock = new TestClock();
		zO fourth = new zO();
		O00 factory = new O00(first, () -> clock, () -> new zO(), () -> fourth);
		Kg.testValue(1234L);
		p00 made = (p00) factory.c();
		assertSame(first.c(), made.a);
		assertEquals(Long.valueOf(1234L), made.b);
		assertSame(clock, made.c);
		assertSame(o90.b(), made.d);
		assertSame(fourth, made.e);
		Kg.testValue(0L);

		// o00: the deadline is the reading at construction plus the offset; only a later reading is past it
		clock.now = 1000;
		o00 timed = new o00(new e1.a_2(), 500, clock);
		clock.now = 1500;
		assertFalse(timed.a());
		clock.now = 1501;
		assertTrue(timed.a());
	}
}
