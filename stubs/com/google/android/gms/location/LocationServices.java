// Stand-in for the fused location provider (play-services-location), which needs Google Play services on the
// device: here the location service cannot be reached, so no location fix ever comes.
package com.google.android.gms.location;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The location API for the real GoogleApiClient (play-services-base). Its client asks Google Play
 * services for the location service; without them here, connecting fails and the client's
 * OnConnectionFailedListener is told, so no update is ever requested or delivered.
 */
public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<LocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocationClient(context, looper, settings, callbacks, failedListener);
                }
            }, new Api.ClientKey<LocationClient>());

    /** Updates are only ever asked of a connected client, and none is ever connected here: nothing to deliver. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            // Reports success at once, ignoring the request and listener and never checking that
            // the client is connected; the library throws IllegalStateException for a client that
            // is not connected yet.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            // Likewise reports success at once, with nothing registered to remove.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
        }
    };

    private LocationServices() {
    }

    /** The client of the location service in Google Play services (never reached here). */
    static final class LocationClient extends GmsClient<IInterface> {
        LocationClient(Context context, Looper looper, ClientSettings settings,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            super(context, looper, 0, settings, callbacks, failedListener);
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.location.LocationService";
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.location.START";
        }
    }
}
