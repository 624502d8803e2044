/*
 * Registers a JCA KeyStore type backed by one file per alias in the app's certificates folder.
 * Through java.security.KeyStore, setting a certificate entry writes its DER encoding to the file
 * named by the alias, reading parses that file as X.509, and deleting removes it. The folder
 * itself is therefore the store: load and store do nothing. Key entries are refused, so the store
 * holds certificates only.
 */
package com.zallera.android.security;

import com.zallera.android.logic.VKApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * JCA provider whose KeyStore type "LocalCertificateStore" holds the CA certificates that the app
 * keeps itself, one DER file per alias in the app's "certificates" folder. It holds no keys.
 */
public class LocalCertificateKeyStoreProvider extends Provider {
    public static final String NAME = "LocalCertificateKeyStoreProvider";
    public static final String KEYSTORE_TYPE = "LocalCertificateStore";

    public LocalCertificateKeyStoreProvider() {
        super(NAME, 1.0, "KeyStore of the CA certificates kept by the app");
        // Maps the KeyStore type to the SPI class by name, so KeyStore.getInstance with this type
        // and provider creates the nested class.
        put("KeyStore." + KEYSTORE_TYPE, LocalCertificateKeyStoreSpi.class.getName());
    }

    public static class LocalCertificateKeyStoreSpi extends KeyStoreSpi {

        /**
         * Resolves and creates the folder on each call, so every operation sees the current files
         * and a write finds the folder in place.
         */
        private File folder() {
            File folder = new File(VKApplication.getContext().getFilesDir(), "certificates");
            folder.mkdirs();
            return folder;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            // The alias is used as the file name as it stands.
            File file = new File(folder(), alias);
            if (!file.isFile()) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                return CertificateFactory.getInstance("X.509").generateCertificate(in);
            } catch (IOException | CertificateException e) {
                // An unreadable or unparsable file reads as no certificate rather than as an
                // error.
                return null;
            }
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // A file that already exists for the alias is overwritten.
            try (OutputStream out = new FileOutputStream(new File(folder(), alias))) {
                out.write(cert.getEncoded());
            } catch (IOException | CertificateException e) {
                throw new KeyStoreException(e);
            }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Deleting an alias that has no file changes nothing.
            new File(folder(), alias).delete();
        }

        @Override
        public Enumeration<String> engineAliases() {
            String[] names = folder().list();
            // Copies the file names into a list, so the enumeration stays the same if the folder
            // changes later.
            return Collections.enumeration(new ArrayList<String>(Arrays.asList(names)));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return new File(folder(), alias).isFile();
        }

        @Override
        public int engineSize() {
            return folder().list().length;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (String alias : folder().list()) {
                // Parses each stored file in turn and compares it with the given certificate, so
                // the cost grows with the number of entries; the first match in File.list order is
                // returned.
                if (cert.equals(engineGetCertificate(alias))) {
                    return alias;
                }
            }
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            File file = new File(folder(), alias);
            // The file's modification time serves as the creation date, so rewriting an entry
            // moves it.
            return file.isFile() ? new Date(file.lastModified()) : null;
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("only certificates are kept");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("only certificates are kept");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // every entry is written when it is set
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the entries are read from their files when asked for
        }
    }
}
