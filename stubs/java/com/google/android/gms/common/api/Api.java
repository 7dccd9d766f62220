// Stand-in for Play services' Api (not served): the API a client connects to; the client stand-in
// connects to every one the same way.
package com.google.android.gms.common.api;

public final class Api {
}
