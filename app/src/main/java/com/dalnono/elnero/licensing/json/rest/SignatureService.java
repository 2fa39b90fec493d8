/*
 * Holds this client's RSA keypair and the server's public key in a lazily built singleton, and
 * signs and verifies with SHA256withRSA. On the first getInstance, the keypair is either loaded
 * and checked against this machine's IDs, or generated, bound to those IDs by signing each one,
 * and saved. The server key is loaded after that. Outgoing messages are signed as
 * "message.signature", and server messages are checked with the server key. A failed getInstance
 * leaves no instance, so the next call starts over.
 */
package com.dalnono.elnero.licensing.json.rest;

import com.dalnono.elnero.licensing.serialize.ElneroIdFiles;
import com.dalnono.elnero.util.MachineIDProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SignatureService {

    private static final Logger LOG = Logger.getLogger(SignatureService.class.getName());
    /**
     * The client keys are read from the stored keypair, or generated and
     * stored if no keypair exists yet. A stored keypair is only used if its
     * signature blob verifies against this machine's IDs. The server public
     * key is read separately.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;
    /**
     * Used only by verifyServerMessage. The client's own keys sign outgoing requests.
     */
    private PublicKey serverPublicKey;

    private SignatureService() {
    }

    /**
     * Set only after both the client keys and the server key have been obtained.
     */
    private static SignatureService instance;

    public static SignatureService getInstance() throws IOException, GeneralSecurityException, InvalidKeyPairException {
        if (instance == null) {
            PrivateKey privateKey = null;
            PublicKey publicKey = null;
            PublicKey serverPublicKey = null;
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            //Check if public/private keys exist, if not create them
            if (ElneroIdFiles.keypairFileExists()) {
                try {
                    ElneroIDKeyPair elneroIDKeyPair = ElneroIdFiles.readKeypair();
                    //public key
                    byte[] publicKeyBytes = Base64.getDecoder().decode(elneroIDKeyPair.getPublicKeyBase64());
                    X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
                    publicKey = keyFactory.generatePublic(publicKeySpec);
                    //privateKey
                    byte[] privateKeyBytes = Base64.getDecoder().decode(elneroIDKeyPair.getPrivateKeyBase64());
                    PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
                    privateKey = keyFactory.generatePrivate(privateKeySpec);

                    // A stored pair whose blob does not verify against the current machine IDs is
                    // rejected, not regenerated, so getInstance throws.
                    boolean keypairVerified = verifyKeypair(publicKey, elneroIDKeyPair.getSignatureBlob());
                    if (!keypairVerified) {
                        throw new InvalidKeyPairException("Keypair cannot be verified!");
                    }
                } catch(InvalidKeyPairException e) {
                    LOG.log(Level.SEVERE, "Problem when reading public/private keys from file", e);
                    throw e;
                } catch (IOException | GeneralSecurityException e) {
                    LOG.log(Level.SEVERE, "Problem when reading public/private keys from file", e);
                    throw new InvalidKeyPairException(e);
                }
            } else {
                LOG.log(Level.INFO, "Keypair not found, generating keypair");
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(4096);
                    KeyPair pair = generator.generateKeyPair();

                    publicKey = pair.getPublic();
                    String publicKeyBase64 = Base64.getEncoder().encodeToString(publicKey.getEncoded());

                    privateKey = pair.getPrivate();
                    String privateKeyBase64 = Base64.getEncoder().encodeToString(privateKey.getEncoded());

                    // The blob ties the new pair to this machine. It is written together with the
                    // keys so that later starts can check it.
                    String signature = createSignatureForKeypair(privateKey);
                    ElneroIDKeyPair elneroIDKeyPair = new ElneroIDKeyPair(publicKeyBase64, privateKeyBase64, signature);
                    ElneroIdFiles.writeKeypair(elneroIDKeyPair);
                    LOG.log(Level.INFO, "Keypair generated successfully");
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Problem when writing the generated public/private keys to file", e);
                    throw e;
                }
            }

            try {
                LOG.log(Level.INFO, "Reading server public key");
                serverPublicKey = ElneroIdFiles.loadServerPublicKey(keyFactory);
            } catch (IOException | GeneralSecurityException e) {
                LOG.log(Level.SEVERE, "Problem when reading server public key from file", e);
                throw e;
            }

            instance = new SignatureService();
            instance.privateKey = privateKey;
            instance.publicKey = publicKey;
            instance.serverPublicKey = serverPublicKey;
        }
        return instance;
    }
    
    /**
     * Signs each machine ID candidate separately and joins the Base64 signatures with ".". Base64
     * output never contains '.', so verifyKeypair can split on it. Example: 7 candidates lose the
     * first and last, leaving 5 signatures separated by 4 dots. With 5 or fewer candidates, all
     * are used.
     */
    private static String createSignatureForKeypair(PrivateKey privateKey) throws GeneralSecurityException, IOException {
        String[] macIdCandidatesArray = MachineIDProvider.getDefault().getIDCandidates(false);
        if(macIdCandidatesArray.length > 5) {
            macIdCandidatesArray = Arrays.copyOfRange(macIdCandidatesArray, 1, macIdCandidatesArray.length-1);
        }
        List<String> macIdCandidatesList = Arrays.asList(macIdCandidatesArray);

        StringBuilder sb = new StringBuilder();
        for (Iterator<String> iterator = macIdCandidatesList.iterator(); iterator.hasNext();) {
            String macIdCandidate = iterator.next();
            String signature = sign(macIdCandidate, privateKey);
            sb.append(signature);
            if(iterator.hasNext()) {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    private static String sign(String content, PrivateKey privateKey) throws GeneralSecurityException  {
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(privateKey);
        signer.update(content.getBytes(StandardCharsets.UTF_8));
        byte[] signature = signer.sign();
        return Base64.getEncoder().encodeToString(signature);
    }

    private static boolean verifyKeypair(PublicKey publicKey, String signatureBlob) throws InvalidKeyPairException {
        String[] macIdCandidatesArray = MachineIDProvider.getDefault().getIDCandidates(false);
        String[] signatureArray = signatureBlob.split("\\.");

        // Example: 5 signatures need (5+2)/3 = 2 matches, 12 need 4, and 13 would need 5 but are
        // capped at 4. Math.max keeps at least one match required when the split yields no
        // elements, as for a blob made only of dots.
        int required = (signatureArray.length + 2) / 3; //Round up
        required = Math.max(required, 1);
        if(required > 4) {
            required = 4;
        }

        int count = 0;

        // Each signature counts at most once. On its first matching candidate the inner loop
        // breaks, and the next signature is tried.
        for (String signature: signatureArray) {
            for (String macIdCandidate: macIdCandidatesArray) {
                try {
                    boolean verify = verify(macIdCandidate, signature, publicKey);
                    if(!verify) {
                        continue;
                    }

                    count++;
                    if(count >= required) {
                        LOG.log(Level.INFO, "Public/private key pair verified");
                        return true;
                    } else {
                        break;
                    }
                } catch(GeneralSecurityException e) {
                    // A GeneralSecurityException from a single check aborts the whole
                    // verification, instead of trying the remaining candidates.
                    throw new InvalidKeyPairException("Keypair cannot be verified!", e);
                }
            }
        }

        LOG.log(Level.WARNING, "Public/private key pair cannot be verified!");
        return false;
    }

    private static boolean verify(String content, String signature, PublicKey publicKey) throws GeneralSecurityException {
        byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
        // These bytes are the Base64 text of the signature, which is decoded below.
        byte[] signatureBytes = signature.getBytes(StandardCharsets.UTF_8);
        Signature verifier = Signature.getInstance("SHA256WithRSA");
        verifier.initVerify(publicKey);
        verifier.update(contentBytes);

        return verifier.verify(Base64.getDecoder().decode(signatureBytes));
    }

    /**
     * Base64 has no '.', so the last dot separates the signature even when the message itself
     * contains dots.
     */
    public String signMessage(String message) throws GeneralSecurityException {
        String signature = sign(message, privateKey);
        return String.format("%s.%s", message, signature);
    }

    public boolean verifyServerMessage(String messageStr, String signatureStr) throws GeneralSecurityException {
        // The check uses serverPublicKey as loaded in getInstance, never the client key.
        return SignatureService.verify(messageStr, signatureStr, serverPublicKey);
    }

    public String getPublicKeyAsString() {
        // RSA public keys encode in X.509 form. This is the same Base64 form that is stored in the
        // keypair and decoded in getInstance.
        return Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }
}
