package com.zallera.android.security;

import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CA certificate, shown as two lines: the subject's common name (or its whole name when it has
 * none) and its organization.
 */
public class TrustedCertificateEntry {
    private final X509Certificate mCert;

    public TrustedCertificateEntry(X509Certificate cert) {
        mCert = cert;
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
