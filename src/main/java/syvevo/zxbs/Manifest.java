/*
 * Holds the permission string that BaseFragmentActivity requires of its broadcast senders.
 */
package syvevo.zxbs;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="syvevo.zxbs.permission.JPUSH_MESSAGE";
    }
}
