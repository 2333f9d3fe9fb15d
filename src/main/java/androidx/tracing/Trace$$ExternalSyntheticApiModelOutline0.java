/*
 * Provides static helpers that each either create a fresh Builder for an Android ad services type
 * (ad data, custom audiences, measurement registration and deletion, topics) or cast an Object to
 * a topics type. No state is shared between calls and they can be made in any order.
 */
package androidx.tracing;

import android.adservices.common.AdData;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.LeaveCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;
import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.Topic;
import android.adservices.topics.TopicsManager;
import android.net.Uri;

import java.util.List;

/**
 * Declares no fields; every member is static, so the class is used without an instance.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The four overloads of m differ only in their parameters: none, a Uri, a List with a Uri, or
     * an Object.
     */
    public static AdData.Builder m() {
        return new AdData.Builder();
    }

    public static CustomAudience.Builder m_2() {
        return new CustomAudience.Builder();
    }

    public static JoinCustomAudienceRequest.Builder m_3() {
        return new JoinCustomAudienceRequest.Builder();
    }

    public static LeaveCustomAudienceRequest.Builder m_4() {
        return new LeaveCustomAudienceRequest.Builder();
    }

    public static TrustedBiddingData.Builder m_5() {
        return new TrustedBiddingData.Builder();
    }

    public static DeletionRequest.Builder m_6() {
        return new DeletionRequest.Builder();
    }

    /**
     * The given URI is passed to the builder's constructor without being checked here.
     */
    public static WebSourceParams.Builder m(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    /**
     * The list and URI reach the builder constructor in this same order.
     */
    public static WebSourceRegistrationRequest.Builder m(List list, Uri uri) {
        return new WebSourceRegistrationRequest.Builder(list, uri);
    }

    public static WebTriggerParams.Builder m_7(Uri uri) {
        return new WebTriggerParams.Builder(uri);
    }

    public static WebTriggerRegistrationRequest.Builder m_8(List list, Uri uri) {
        return new WebTriggerRegistrationRequest.Builder(list, uri);
    }

    public static GetTopicsRequest.Builder m_9() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * A plain cast: a non-null object of another type throws ClassCastException, while null is
     * returned as null.
     */
    public static GetTopicsResponse m(Object obj) {
        return (GetTopicsResponse) obj;
    }

    public static Topic m_10(Object obj) {
        return (Topic) obj;
    }

    /**
     * Same cast behaviour as above, applied to TopicsManager.
     */
    public static TopicsManager m_11(Object obj) {
        return (TopicsManager) obj;
    }

    public static void m_12() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    /**
     * Returns the TopicsManager class object itself, not an instance of it.
     */
    public static Class m$3() {
        return TopicsManager.class;
    }

    public static void m$3_2() {
    }
}
