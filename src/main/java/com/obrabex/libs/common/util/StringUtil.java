package com.obrabex.libs.common.util;

import java.util.regex.Pattern;

public class StringUtil {
    /** Eleven digits starting with 1 and a second digit from 3 to 9: the mainland mobile numbers. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isLegalPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isLegalEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
