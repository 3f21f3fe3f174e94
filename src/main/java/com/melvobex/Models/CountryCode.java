/*
 * Holds a country-code reply: response gives a code, a message and countryCodeList.
 * CountryPhoneCodes sits directly under CountryCode rather than inside ResponseBean, and its
 * public constructor lets callers build entries themselves.
 */
package com.melvobex.Models;

import java.util.List;

public class CountryCode {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private List<CountryPhoneCodes> countryCodeList;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<CountryPhoneCodes> getCountryCodeList() {
            return countryCodeList;
        }
    }

    public static class CountryPhoneCodes {
        private String countryName;
        private String phoneCode;

        /**
         * Stores both values as given, with no check for null or format.
         */
        public CountryPhoneCodes(String countryName, String phoneCode) {
            this.countryName = countryName;
            this.phoneCode = phoneCode;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getPhoneCode() {
            return phoneCode;
        }
    }
}
