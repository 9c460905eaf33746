/*
 * Response whose data gives one country's phone code, country code and name, wrapped with meta and
 * pagination.
 */
package com.quavidor.classic.model;

public class CountryCode {

    private Meta meta;

    private CountryCodeDetail data;

    private Pagination pagination;

    public CountryCodeDetail getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * All three values are kept as strings and only read through getters, with no parsing or
     * validation here.
     */
    public static class CountryCodeDetail {

        private String phoneCode;

        private String countryCode;

        private String countryName;

        public String getPhoneCode() {
            return phoneCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryName() {
            return countryName;
        }
    }
}
