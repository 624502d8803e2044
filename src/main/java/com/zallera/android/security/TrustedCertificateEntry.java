package com.zallera.android.security;

import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CA certificate with the alias it is kept under, shown as two lines: the subject's common name
 * (or its whole name when it has none) and its organization.
 */
public class TrustedCertificateEntry {
    private final String mAlias;
    private final X509Certificate mCert;

    public TrustedCertificateEntry(String alias, X509Certificate cert) {
        mAlias = alias;
        mCert = cert;
    }

    public String getAlias() {
        return mAlias;
    }

    public X509Certificate getCertificate() {
        return mCert;
    }

    public String getSubjectPrimary() {
        String cn = attribute("CN");
        return cn != null ? cn : mCert.getSubjectX500Principal().getName();
    }

    public String getSubjectSecondary() {
        String o = attribute("O");
        return o != null ? o : "";
    }

    private String attribute(String type) {
        Matcher m = Pattern.compile("(?:^|,)" + type + "=((?:\\\\.|[^,])*)").matcher(mCert.getSubjectX500Principal().getName());
        return m.find() ? m.group(1).replace("\\", "") : null;
    }
}
