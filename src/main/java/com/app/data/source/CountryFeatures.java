/*
 * Maps a Country value to a comma-separated string of eleven support flags, one per feature
 * position. A single shared instance is created on the first getInstance call and reused after
 * that.
 */
package com.app.data.source;

public class CountryFeatures {

    private static CountryFeatures instance = null;


    private CountryFeatures() {
        super();
    }

    public static CountryFeatures getInstance() {
        if (null == instance) {
            instance = new CountryFeatures();
        }
        return instance;
    }

    /**
     * 根据国家配置其功能支持
     *
     * @param country 国家
     * @return 各个功能对应的支持状态，以逗号分隔
     */
    public String getFeatures(Country country) {
        String features = "";
        // Country_error returns before the switch and gets the same flag string as Country_europe.
        if (country == Country.Country_error) {
            features = "0,0,1,0,1,0,1,0,0,1,0";
            return features;
        }
        // A null country passes the check above, and switching on it throws NullPointerException.
        switch (country) {
            case Country_cn:
                features = "1,0,1,1,1,1,1,1,1,0,0";
                break;
            // Country_us and Country_other fall through to share one flag string.
            case Country_us:
            case Country_other:
                features = "0,1,1,0,1,0,1,0,0,1,0";
                break;
            case Country_europe:
                features = "0,0,1,0,1,0,1,0,0,1,0";
                break;
        }
        return features;
    }

    public enum Country {
        /**
         * 异常状态
         */
        Country_error,
        /**
         * 中国国家标识
         */
        Country_cn,
        /**
         * 美国国家标识
         */
        Country_us,
        /**
         * 欧洲国家标识
         */
        Country_europe,
        /**
         * 其他标识
         */
        Country_other
    }
}
