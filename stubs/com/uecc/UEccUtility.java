// Stand-in for the native micro-ecc library com.uecc.UEccUtility, which no registry serves: the same
// secp160r1 key making, ECDH and ECDSA check, done by BouncyCastle. Keys and signatures are big-endian
// (public key x||y, 40 bytes; private key 20 bytes; signature r||s, 40 bytes). 1 means success, 0 failure.
package com.uecc;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class UEccUtility {
    private static final int SIZE = 20;
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp160r1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(
            CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Checks the ECDSA signature sig (r||s) of hash under the public key pub (x||y). */
    public int jniVerify(byte[] pub, byte[] hash, byte[] sig) {
        if (hash == null || sig == null || sig.length != 2 * SIZE) {
            return 0;
        }
        try {
            ECDSASigner signer = new ECDSASigner();
            signer.init(false, publicKey(pub));
            BigInteger r = new BigInteger(1, Arrays.copyOfRange(sig, 0, SIZE));
            BigInteger s = new BigInteger(1, Arrays.copyOfRange(sig, SIZE, 2 * SIZE));
            return signer.verifySignature(hash, r, s) ? 1 : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Makes a key pair: writes the public key (x||y) into pub and the private key into priv. */
    public int jniMakeKey(byte[] pub, byte[] priv) {
        if (pub == null || pub.length < 2 * SIZE || priv == null || priv.length < SIZE) {
            return 0;
        }
        BigInteger d;
        do {
            // below 2^160, so it fits 20 bytes and stays under the order n (just over 2^160)
            d = new BigInteger(8 * SIZE, RANDOM);
        } while (d.signum() == 0);
        ECPoint q = DOMAIN.getG().multiply(d).normalize();
        BigIntegers.asUnsignedByteArray(d, priv, 0, SIZE);
        BigIntegers.asUnsignedByteArray(q.getAffineXCoord().toBigInteger(), pub, 0, SIZE);
        BigIntegers.asUnsignedByteArray(q.getAffineYCoord().toBigInteger(), pub, SIZE, SIZE);
        return 1;
    }

    /** ECDH: writes the x coordinate of priv times the peer's public key (x||y) into secret. */
    public int jniSharedSecret(byte[] peerPub, byte[] priv, byte[] secret) {
        if (priv == null || priv.length != SIZE || secret == null || secret.length < SIZE) {
            return 0;
        }
        try {
            ECDHBasicAgreement agreement = new ECDHBasicAgreement();
            agreement.init(new ECPrivateKeyParameters(new BigInteger(1, priv), DOMAIN));
            BigInteger x = agreement.calculateAgreement(publicKey(peerPub));
            BigIntegers.asUnsignedByteArray(x, secret, 0, SIZE);
            return 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The public key x||y as a point; throws if it is not on the curve. */
    private static ECPublicKeyParameters publicKey(byte[] pub) {
        if (pub == null || pub.length != 2 * SIZE) {
            throw new IllegalArgumentException("public key size");
        }
        ECPoint q = DOMAIN.getCurve().validatePoint(
                new BigInteger(1, Arrays.copyOfRange(pub, 0, SIZE)),
                new BigInteger(1, Arrays.copyOfRange(pub, SIZE, 2 * SIZE)));
        return new ECPublicKeyParameters(q, DOMAIN);
    }
}
