// Stand-in for Play services' Status (not served by any registry here): the app only names the type.
package com.google.android.gms.common.api;

public class Status {
}
