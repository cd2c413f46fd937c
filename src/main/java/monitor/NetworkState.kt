package monitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo

class NetworkState(private val connectivityManager: ConnectivityManager){

    fun getNetworkCapabilities(network: Network): NetworkCapabilities? =
        connectivityManager.getNetworkCapabilities(network)

     private fun getActiveNetworkInfo(): NetworkInfo? = connectivityManager.activeNetworkInfo

    /**
     * @return true if the app can establish a connection, either via wifi or mobile data
     */
    fun isOnline(): Boolean {
        val activeNetwork = getActiveNetworkInfo()
        // A network that is still connecting counts as online; no active network gives false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }


    /**
     * @return true if the app can establish a connection via wifi
     */
    fun isOnOnWifi(): Boolean {
        val activeNetwork = getActiveNetworkInfo()
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting && //is connected
                getActiveNetworkInfo()?.type == ConnectivityManager.TYPE_WIFI //But is on wifi
    }
}
