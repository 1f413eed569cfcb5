// Stand-in for Google Play services' API token (com.google.android.gms.common.api), the value that
// names a service when an API client is built.
package com.google.android.gms.common.api;

public final class Api {
}
