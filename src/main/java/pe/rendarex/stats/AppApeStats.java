package pe.rendarex.stats;

import java.util.Locale;

/**
 * SDKが扱う統計の種類とユーザ属性.
 */
public final class AppApeStats {

    private AppApeStats() {
    }

    /**
     * 統計の種類. 小文字の名前がプロバイダのパスとテーブル名になる.
     */
    public enum Type {
        DEVICE,
        USER,
        APPLICATIONS,
        UNINSTALLABLE_APPLICATIONS,
        CONNECTIONS,
        USAGE_EVENTS,
        INSTALL_APPLICATIONS,
        UNINSTALL_APPLICATIONS,
        TIME_ZONE,
        ESTIMATED_INSTALL_APPLICATIONS;

        @Override
        public String toString() {
            // Locale.US keeps the lower-casing the same on every device locale, for example
            // USAGE_EVENTS becomes "usage_events". These strings are table names, so they must not
            // vary.
            return name().toLowerCase(Locale.US);
        }

        /**
         * The upper-case name goes back through Type.valueOf(String), as MaintenanceService does.
         */
        public String toUpperString() {
            return name();
        }
    }

    /**
     * ユーザの性別. 保存されるのはコード.
     */
    public enum UserSex {
        MALE(0),
        FEMALE(1);

        private final int code;

        UserSex(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * @return コードに対応する性別. 該当しなければ {@code null}.
         */
        public static UserSex valueOf(final int code) {
            // An unknown code, for example 2, falls through to null.
            for (UserSex sex : values()) {
                if (sex.code == code) {
                    return sex;
                }
            }
            return null;
        }
    }
}
