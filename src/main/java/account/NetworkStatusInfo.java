/*
 * Holds one snapshot of network status: the constructor stores the system NetworkInfo, derives
 * netStatus from it through NetworkState.of and encodes metering as 1 or 0. Signal strength stays
 * 0 until setSignalStrength is called, and currentIp stays null since no method here assigns it.
 */
package account;

import android.net.NetworkInfo;

/**
 * 网络状态信息
 */

public class NetworkStatusInfo {
    /**
     * 网络状态
     */
    public NetworkState netStatus;

    /**
     * 信号强度
     */
    public int signalStrength;

    /**
     * 当前连接的网络信息
     */
    public NetworkInfo sysNetInfo;

    /**
     * 当前是否为计费网络，1 为是
     */
    public int metered;

    public NetworkStatusInfo(NetworkInfo info, boolean isMetered) {
        this.sysNetInfo = info;
        this.netStatus = NetworkState.of(info);
        // Kept as an int, so isMetered returns 1 or 0 rather than a boolean.
        this.metered = isMetered ? 1 : 0;
    }

    @Override
    public String toString() {
        // currentIp prints as null and signalStrength as 0 until they are assigned.
        return "NetworkStatusInfo{" +
                "sysNetInfo=" + sysNetInfo +
                ", netStatus=" + netStatus +
                ", signalStrength=" + signalStrength +
                ", currentIp='" + currentIp + '\'' +
                ", isMetered=" + metered +
                '}';
    }

    public NetworkState getNetStatus() {
        return netStatus;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * 当前 IP
     */
    public String currentIp;

    public String getCurrentIp() {
        return currentIp;
    }

    public int isMetered() {
        return metered;
    }
}
