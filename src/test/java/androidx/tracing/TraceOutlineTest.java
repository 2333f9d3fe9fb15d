/*
 * Runs under Robolectric and checks Trace$$ExternalSyntheticApiModelOutline0's static helpers: the
 * class of each value they return, and how three of them treat null and objects of the wrong type.
 */
package androidx.tracing;

import static androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0.*;
import static org.junit.Assert.*;

import android.adservices.common.AdData;
import android.adservices.customaudience.*;
import android.adservices.measurement.*;
import android.adservices.topics.*;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class TraceOutlineTest {
	@Test
	public void buildersAndCasts() {
		Uri u = Uri.parse("https://a.example");
		// s and t are one-element lists of built objects, which the two-argument overloads below
		// receive together with u.
		var s = List.of(m(u).build());
		var t = List.of(m_7(u).build());
		// The two lists are compared by position, so the calls must follow the order of the
		// classes. The last entry compares m$3's returned value itself, not its class.
		assertEquals(Arrays.asList(AdData.Builder.class, CustomAudience.Builder.class,
				JoinCustomAudienceRequest.Builder.class, LeaveCustomAudienceRequest.Builder.class,
				TrustedBiddingData.Builder.class, DeletionRequest.Builder.class, WebSourceParams.Builder.class,
				WebSourceRegistrationRequest.Builder.class, WebTriggerParams.Builder.class,
				WebTriggerRegistrationRequest.Builder.class, GetTopicsRequest.Builder.class, TopicsManager.class),
				Arrays.asList(m().getClass(), m_2().getClass(), m_3().getClass(), m_4().getClass(),
						m_5().getClass(), m_6().getClass(), m(u).getClass(), m(s, u).getClass(),
						m_7(u).getClass(), m_8(t, u).getClass(), m_9().getClass(), m$3()));
		Topic topic = new Topic(1, 2, 3);
		// assertSame requires that the very same Topic is returned, not an equal one.
		assertSame(topic, m_10(topic));
		List<Function<Object, Object>> casts = List.of(Trace$$ExternalSyntheticApiModelOutline0::m,
				Trace$$ExternalSyntheticApiModelOutline0::m_10, Trace$$ExternalSyntheticApiModelOutline0::m_11);
		// Each of the three references must return null for null and throw ClassCastException for
		// a String.
		for (Function<Object, Object> cast : casts) {
			assertNull(cast.apply(null));
			assertThrows(ClassCastException.class, () -> cast.apply("x"));
		}
	}
}
