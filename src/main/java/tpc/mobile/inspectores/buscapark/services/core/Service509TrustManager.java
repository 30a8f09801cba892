/*
 * Builds an X509TrustManager from the platform's default TrustManagerFactory algorithm,
 * initialized with the given KeyStore, and forwards every client check, server check and issuer
 * query to it unchanged. Construction throws NoSuchAlgorithmException when the factory yields no
 * X509 manager, so a constructed instance always holds a delegate.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Confía en los certificados del KeyStore dado (null: el almacén por defecto de la plataforma),
 * delegando cada verificación en el TrustManager de la plataforma.
 */
public class Service509TrustManager implements X509TrustManager {

    private final X509TrustManager standardTrustManager;

    public Service509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // With a null KeyStore the factory falls back to the platform's default trust store, as
        // JSSE defines for init.
        factory.init(keystore);
        X509TrustManager found = null;
        // Only the first X509TrustManager in the factory's array is used; any later ones are
        // ignored.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new NoSuchAlgorithmException("No X509TrustManager available");
        }
        standardTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain the delegate rejects surfaces here as its CertificateException, unchanged.
        standardTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }
}
