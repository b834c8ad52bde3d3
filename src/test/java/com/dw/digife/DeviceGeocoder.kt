package com.dw.digife

import android.location.Address
import android.location.Geocoder
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The test device's geocoder: a few known places, looked up by name or by the nearest position,
 * in place of a geocoding service that Robolectric's device lacks (it would only time out).
 */
@Implements(Geocoder::class)
class DeviceGeocoder {
    companion object {
        val places = listOf(
            place("Mumbai", "Marine Drive, Mumbai, India", 19.0760, 72.8777),
            place("Pune", "FC Road, Pune, India", 18.5204, 73.8567),
            place("London", "Baker Street, London, United Kingdom", 51.5237, -0.1585)
        )

        private fun place(city: String, line: String, latitude: Double, longitude: Double) =
            Address(Locale.getDefault()).apply {
                locality = city
                setAddressLine(0, line)
                this.latitude = latitude
                this.longitude = longitude
            }

        @JvmStatic
        @Implementation
        fun isPresent() = true
    }

    @Implementation
    fun getFromLocationName(name: String, maxResults: Int): List<Address> =
        places.filter { name.startsWith(it.locality) }.take(maxResults)

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.filter { Math.abs(it.latitude - latitude) < 0.5 && Math.abs(it.longitude - longitude) < 0.5 }
            .take(maxResults)
}
