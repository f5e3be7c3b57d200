/*
 * Classifies an agent by operating system from its getStatus value. The four Windows versions
 * count as Windows and OS_TYPE_MAC counts as Mac; a null agent or any other value gives false from
 * both checks.
 */
package com.belrazo.binder.agent;

import com.belrazo.binder.board.BinderTypes.OsType;
import com.belrazo.binder.board.ParticipantGroup;

public class DesktopOsUtil {
    public static boolean isWindows(final ParticipantGroup agent) {
        boolean win = false;
        if (agent != null) {
            OsType type = agent.getStatus();
            if (type == OsType.OS_TYPE_WINDOWS_7
                    || type == OsType.OS_TYPE_WINDOWS_8
                    || type == OsType.OS_TYPE_WINDOWS_VISTA
                    || type == OsType.OS_TYPE_WINDOWS_XP) {
                win = true;
            }
        }
        return win;
    }

    public static boolean isMac(final ParticipantGroup agent) {
        boolean mac = false;
        if (agent != null) {
            OsType type = agent.getStatus();
            if (type == OsType.OS_TYPE_MAC) {
                mac = true;
            }
        }
        return mac;
    }
}
