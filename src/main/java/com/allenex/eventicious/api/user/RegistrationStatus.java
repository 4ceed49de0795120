/*
 * Registration outcomes; Gson maps each constant to and from the lowercase string in its
 * SerializedName.
 */
package com.allenex.eventicious.api.user;

import com.google.gson.annotations.SerializedName;

public enum RegistrationStatus {

    @SerializedName("registered")
    REGISTERED,

    @SerializedName("premoderation")
    PREMODERATION,

    @SerializedName("declined")
    DECLINED;
}
