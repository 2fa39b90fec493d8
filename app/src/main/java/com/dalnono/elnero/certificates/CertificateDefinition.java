/*
 * Wraps one X509Certificate and, in the constructor, derives display data from it once: key usage
 * names, a public key summary, the hex signature and serial, critical and non-critical extension
 * maps rendered as text, a combined extension string, a CA flag from basic constraints and a
 * lower-cased list of subject alternative names. Issuer and subject are not cached; each request
 * builds a fresh Bouncy Castle holder and wraps its X500Name in a CertDistinguishedName. Besides
 * the derived data, the object carries state the caller manages: a trust flag, an optional
 * FileObject and a list of lower-cased hostnames.
 */
package com.dalnono.elnero.certificates;

import com.dalnono.elnero.certificates.impl.CertificateDefinitionKeyUsage;
import com.dalnono.elnero.certificates.impl.ExtensionStringUtil;
import com.dalnono.elnero.util.NormalException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.openide.filesystems.FileObject;

public class CertificateDefinition
{
    private final X509Certificate _cert;
    private final List<String> _keyUsage = new ArrayList<>();
    /**
     * Stays null when the key is neither RSA, EC nor DSA.
     */
    private CertPublicKey _publicKey;
    private final String _signature;
    private final String _serialNumber;
    /**
     * Keyed by extension OID string, with the decoded ASN.1 value's toString as value; an
     * extension that fails to decode is absent.
     */
    private final Map<String, String> _critExtenstions = new HashMap<>();
    private final Map<String, String> _nonCritExtenstions = new HashMap<>();
    /**
     * Null if building the combined string threw.
     */
    private String _extensionsString;
    private boolean _trusted;
    private boolean _caCertificate;
    private List<String> _subjectAlternativeNames;
    private FileObject _fileObject;
    /**
     * Held in lower case; it is the same list object that was passed to the four-argument
     * constructor.
     */
    private List<String> _hostnames;

    private static final Logger LOG = Logger.getLogger(CertificateDefinition.class.getName());

    /**
     * Starts untrusted, with no file and an empty hostname list.
     */
    public CertificateDefinition(X509Certificate cert)
    {
        this(cert, false);
    }
    
    public CertificateDefinition(X509Certificate cert, boolean trusted)
    {
        this(cert, trusted, null, null);
    }

    /**
     * A null hostname gives an empty list; otherwise the list is a one-element ArrayList, so
     * addHostname can grow it later.
     */
    public CertificateDefinition(X509Certificate cert, boolean trusted, String hostname)
    {
        this(cert, trusted, null, hostname == null ? null : new ArrayList<>(Arrays.asList(hostname)));
    }

    /**
     * The hostnames list is lower-cased in place and stored as is, so it must be mutable and the
     * caller's list changes too; null becomes a new empty list.
     */
    public CertificateDefinition(X509Certificate cert, boolean trusted, FileObject file, List<String> hostnames) {
        _cert = cert;
        _trusted = trusted;
        _fileObject = file;
        hostnames = hostnames == null ? new ArrayList<>() : hostnames;
        hostnames.replaceAll(String::toLowerCase);
        _hostnames = hostnames;

        // Each create step reads only _cert and writes its own field, so these steps do not depend
        // on one another's results.
        createKeyUsage();
        createPublicKey();
        _signature = Hex.toHexString(_cert.getSignature());
        // toByteArray is two's complement, so a serial whose top bit is set gains a leading zero
        // byte: serial 128 gives "0080".
        _serialNumber = Hex.toHexString(_cert.getSerialNumber().toByteArray()).toUpperCase();

        createCritExtensions();
        createNonCritExtensions();
        createExtensionsString();
        checkIfCa();
        createSubjectAlternativeNames();
    }

    public X509Certificate getCertificate() {
        return _cert;
    }

    /**
     * Each call re-wraps the certificate in a new JcaX509CertificateHolder; a failure to encode
     * surfaces as CertificateEncodingException.
     */
    public CertDistinguishedName getIssuer () throws GeneralSecurityException {
        return new CertDistinguishedName(getBCHolder().getIssuer());
    }

    public CertDistinguishedName getSubject() throws GeneralSecurityException {
        return new CertDistinguishedName(getBCHolder().getSubject());
    }

    /**
     * Returns the issuer's common names, lower-cased and space-joined; on failure it logs and
     * returns an error text instead of throwing.
     */
    public String getIssuerName() {
        String name;
        try {
            name = this.getIssuer().getName();
        } catch (GeneralSecurityException ex) {
            NormalException.logStackTrace(ex);
            name = "Invalid Issuer: "+ ex.getMessage();
        }
        return name;
    }

    /**
     * Same fallback as getIssuerName, applied to the subject.
     */
    public String getSubjectName() {
        String name;
        try {
            name = this.getSubject().getName();
        } catch (GeneralSecurityException ex) {
            NormalException.logStackTrace(ex);
            name = "Invalid Subject: "+ ex.getMessage();
        }
        return name;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by this object.
     */
    public List<String> getKeyUsage()
    {
        return _keyUsage;
    }

    public CertPublicKey getPublicKey()
    {
        return _publicKey;
    }

    public String getSignature()
    {
        return _signature;
    }

    public String getSerialNumber()
    {
        return _serialNumber;
    }

    /**
     * Both extension maps are returned live, not copied.
     */
    public Map<String, String> getCritExtenstions()
    {
        return _critExtenstions;
    }

    public Map<String, String> getNonCritExtenstions()
    {
        return _nonCritExtenstions;
    }

    public String getExtensionsString() {
        return _extensionsString;
    }

    /**
     * Display name and description both resolve to the lower-cased subject common name.
     */
    public String getDisplayName()
    {
        return getSubjectName();
    }
    
    public String getDescription()
    {
        return getDisplayName();
    }
    
    public boolean isTrusted()
    {
        return _trusted;
    }
    
    public void setTrusted(boolean trusted)
    {
        _trusted = trusted;
    }
    
    public boolean isCaCertificate()
    {
        return  _caCertificate;
    }

    public FileObject getFileObject() {
        return _fileObject;
    }

    public void setFileObject(FileObject fileObject) {
        _fileObject = fileObject;
    }

    public List<String> getHostnames() {
        return _hostnames;
    }

    /**
     * Lower-cases before the duplicate check, so "Example.org" is not added when "example.org" is
     * already stored; null is ignored.
     */
    public void addHostname(String hostname) {
        hostname = hostname == null ? null : hostname.toLowerCase();
        if (hostname != null && !_hostnames.contains(hostname)) {
            _hostnames.add(hostname);
        }
    }

    public List<String> getSubjectAlternativeNames() {
        return _subjectAlternativeNames;
    }

    private X509CertificateHolder getBCHolder() throws CertificateEncodingException {
        return new JcaX509CertificateHolder(_cert);
    }

    /**
     * getKeyUsage yields null when the certificate has no key usage extension; otherwise each set
     * bit's index is mapped to a name, so {true, false, true} adds the names for indices 0 and 2,
     * in that order.
     */
    private void createKeyUsage() {
        boolean keyUsage[] = _cert.getKeyUsage();

        if (keyUsage != null) {
            for (int i = 0; i < keyUsage.length; i++) {
                if (keyUsage[i]) {
                    _keyUsage.add(CertificateDefinitionKeyUsage.getEnum(i).getName());
                }
            }
        }
    }

    private void createPublicKey() {
        PublicKey publicKey = _cert.getPublicKey();

        // Keys of any other type leave _publicKey null.
        if (publicKey != null) {
            if (publicKey instanceof RSAPublicKey) {
                RSAPublicKey rsa = (RSAPublicKey) publicKey;
                // Size is the modulus length rounded up to whole bytes: both 2048 and 2047 bits
                // give 256.
                int keySizeBits = rsa.getModulus().bitLength();
                int keySizeBytes = (keySizeBits + 8 - 1) / 8;

                _publicKey = new CertPublicKey(
                        rsa.getAlgorithm(),
                        rsa.getEncoded(),
                        rsa.getFormat(),
                        null,
                        rsa.getModulus(),
                        rsa.getPublicExponent(),
                        keySizeBytes);
            } else if (publicKey instanceof ECPublicKey) {
                ECPublicKey ec = (ECPublicKey) publicKey;
                ECParameterSpec params = ((ECPublicKey) publicKey).getParams();
                // The EC size comes from the curve's field size, rounded up with (bits + 7) >>> 3,
                // so a 521-bit field gives 66; without parameters both the size and params are -1
                // and null.
                int keySizeBits = params == null ? -1 : params.getCurve().getField().getFieldSize();
                int keySizeBytes = keySizeBits == -1 ? -1 : (keySizeBits + 7) >>> 3;

                _publicKey = new CertPublicKey(
                        ec.getAlgorithm(),
                        ec.getEncoded(),
                        ec.getFormat(),
                        params == null ? null : params.toString(),
                        null,
                        null,
                        keySizeBytes);
            } else if (publicKey instanceof DSAPublicKey) {
                DSAPublicKey dsa = (DSAPublicKey) publicKey;
                // The DSA size comes from the bit length of the public value Y, rounded up to
                // bytes in the same way as RSA.
                int keySizeBits = dsa.getY().bitLength();
                int keySizeBytes = (keySizeBits + 8 - 1) / 8;
                DSAParams params = dsa.getParams();

                _publicKey = new CertPublicKey(
                        dsa.getAlgorithm(),
                        dsa.getEncoded(),
                        dsa.getFormat(),
                        params == null ? null : params.toString(),
                        null,
                        null,
                        keySizeBytes);
            }
        }
    }

    /**
     * Critical and non-critical OIDs fill separate maps through the same helper.
     */
    private void createCritExtensions()
    {
        Set critSet = _cert.getCriticalExtensionOIDs();

        createExtensions(critSet, _critExtenstions);
    }

    private void createNonCritExtensions()
    {

        Set nonCritSet = _cert.getNonCriticalExtensionOIDs();

        createExtensions(nonCritSet, _nonCritExtenstions);
    }

    private void createExtensions(Set<String> extSet, Map<String, String> exts)
    {
        // A null or empty OID set leaves the map untouched.
        if (extSet != null && !extSet.isEmpty())
        {
            for (String oid : extSet)
            {
                byte[] extensionValue = _cert.getExtensionValue(oid);
                if (extensionValue != null) {
                    try
                    {
                        exts.put(oid, getExtensionValue(extensionValue));
                    }
                    catch (IOException ex)
                    {
                        // A value that fails to parse is logged at FINEST and left out, so the map
                        // can hold fewer OIDs than the certificate lists.
                        LOG.log(Level.FINEST, ex.toString());
                    }
                }
            }
        }
    }
    
    private String getExtensionValue(byte[] extensionValue) throws IOException
    {
        String decoded = "";

        if (extensionValue != null) {
            // getExtensionValue returns the value wrapped in an OCTET STRING; fromExtensionValue
            // unwraps it and parses the inner ASN.1, whose toString becomes the stored text.
            ASN1Primitive derObject = X509ExtensionUtil.fromExtensionValue(extensionValue);
            if (derObject != null) {
                decoded = derObject.toString();
            }
        }

        return decoded;
    }

    private void createExtensionsString() {
        try {
            // Unlike the per-OID maps, this renders all extensions together through
            // ExtensionStringUtil.
            Extensions extensions = getBCHolder().getExtensions();
            _extensionsString = ExtensionStringUtil.toString(extensions);
        } catch (Exception ex) {
            // Any failure is only logged and leaves _extensionsString null.
            LOG.log(Level.FINE, "Certificate extension String creation failed: {0}", ex.toString());
        }

    }

    private void checkIfCa() {
        boolean isCa;
        try {
            // OID of the basic constraints extension
            byte[] asn1EncodedBytes = _cert.getExtensionValue("2.5.29.19");

            if (asn1EncodedBytes == null) {
                isCa = false;
            }

            // Basic constraints are read in two layers: first the outer OCTET STRING from
            // getExtensionValue, then the inner SEQUENCE, which is parsed into BasicConstraints.
            DEROctetString derOctetString = (DEROctetString) new ASN1InputStream(asn1EncodedBytes).readObject();
            byte[] octets = derOctetString.getOctets();

            ASN1Sequence sequence = (ASN1Sequence) new ASN1InputStream(octets).readObject();
            BasicConstraints basicConstraints = BasicConstraints.getInstance(sequence);

            isCa = basicConstraints.isCA();
        } catch (Exception ex) {
            // Any decoding or cast failure marks the certificate as not a CA.
            isCa = false;
        }
        _caCertificate = isCa;
    }

    /**
     * Collects the lower-cased otherName, dNSName and iPAddress entries of the
     * certificate's subject alternative names.
     */
    private void createSubjectAlternativeNames() {
        List<String> identities = new ArrayList<>();
        try {
            // The JDK returns each entry as a list of a type code and a value; dNSName and
            // iPAddress values are Strings, while otherName values are DER-encoded bytes.
            Collection altNames = _cert.getSubjectAlternativeNames();
            if (altNames != null) {
                for (Object item : altNames) {
                    List itemList = (List) item;
                    Integer type = (Integer) itemList.get(0);
                    // Only listen to relevant types
                    if (type != 0 && type != 2 && type != 7) { // 0 = otherName, 2 = dNSName, 7 = iPAddress
                        // Entries of any other type, such as rfc822Name or URI, are logged and
                        // skipped.
                        LOG.log(Level.WARNING, "SubjectAltName of invalid type found: {0}", this._cert);
                    } else {
                        try {
                            ASN1InputStream decoder = null;
                            // Byte values go through the ASN.1 decoder below; any other value is
                            // used directly as text.
                            if (itemList.toArray()[1] instanceof byte[]) {
                                decoder = new ASN1InputStream((byte[]) itemList.toArray()[1]);
                            } else {
                                String name = itemList.toArray()[1] instanceof String ? (String) itemList.toArray()[1] : itemList.toArray()[1].toString();
                                name = name == null ? null : name.toLowerCase();
                                // Duplicates are dropped after lower-casing, and the first
                                // occurrence keeps its place.
                                if (!identities.contains(name))
                                    identities.add(name);
                            }
                            if (decoder != null) {
                                ASN1Encodable encoded = decoder.readObject();
                                // The otherName sequence holds the type OID at index 0 and the
                                // tagged value at index 1; two tagged layers are unwrapped, and
                                // the result must be a UTF8String or a cast fails.
                                encoded = ((DERSequence) encoded).getObjectAt(1);
                                encoded = ((DERTaggedObject) encoded).getBaseObject();
                                encoded = ((DERTaggedObject) encoded).getBaseObject();
                                String identity = ((DERUTF8String) encoded).getString();
                                identity = identity == null ? null : identity.toLowerCase();
                                if (!identities.contains(identity))
                                    identities.add(identity);
                            }
                        } catch (UnsupportedEncodingException e) {
                            LOG.log(Level.WARNING, "Error decoding subjectAltName: {0}", e.toString());
                        } catch (Exception e) {
                            // A decoding failure is logged and skips only that entry; the
                            // remaining names are still collected.
                            LOG.log(Level.WARNING, "Error decoding subjectAltName: {0}", e.toString());
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {
            // If the extension cannot be parsed at all, the list is left empty but not null.
            LOG.log(Level.WARNING, "Error parsing SubjectAltName in certificate {0}: {1}", new Object[]{ this._cert, e.toString()});
        }
        this._subjectAlternativeNames = identities;
    }
    /**
     * Reads attribute values of an X500Name by attribute type.
     */
    public class CertDistinguishedName {
        private final X500Name _name;
        public CertDistinguishedName(X500Name name) {
           this._name = name;
        }

        public String getCountry() {
            return getRdnString(BCStyle.C);
        }

        public String getOrg() {
            return getRdnString(BCStyle.O);
        }

        /**
         * Lower-cases the joined common names, so CN=Foo together with CN=Bar gives "foo bar".
         */
        public String getName() {
            String cn = getRdnString(BCStyle.CN);
            cn = cn == null ? null : cn.toLowerCase();
            return cn;
        }

        /**
         * Joins every value of every RDN of the given type with single spaces, converting each
         * with IETFUtils.valueToString; when nothing matches, the result is an empty string.
         */
        public String getRdnString(ASN1ObjectIdentifier identifier) {
            List<String> values = new ArrayList<>();
            for (RDN rdn : _name.getRDNs(identifier)) {
                for (AttributeTypeAndValue typesAndValue : rdn.getTypesAndValues()) {
                    values.add(IETFUtils.valueToString(typesAndValue.getValue()));
                }
            }
            return values.stream().collect(Collectors.joining(" "));
        }
    }

    /**
     * Fixed summary of a public key, with byte fields stored as lower-case hex.
     */
    public class CertPublicKey
    {
        private final String _alg;
        private final String _encoded;
        private final String _format;
        private final String _params;
        private final String _modulus;
        private final BigInteger _exponent;
        private final int _keySizeBytes;

        /**
         * keySize is in bytes and can be -1 for an EC key without parameters; a null modulus, as
         * for EC and DSA keys, stays null here.
         */
        public CertPublicKey(String alg, byte[] encoded, String format, String params, BigInteger modulus, BigInteger exponent, int keySize)
        {
            _alg = alg;
            _encoded = Hex.toHexString(encoded);
            _format = format;
            _params = params;
            // The bytes are two's complement, so a 2048-bit modulus, whose top bit is set, is
            // shown with a leading "00".
            _modulus = modulus == null ? null : Hex.toHexString(modulus.toByteArray());
            _exponent = exponent;
            _keySizeBytes = keySize;
        }

        public String getAlg()
        {
            return _alg;
        }

        public String getEncoded()
        {
            return _encoded;
        }

        public String getFormat()
        {
            return _format;
        }

        public String getParams()
        {
            return _params;
        }

        public String getModulus()
        {
            return _modulus;
        }

        public BigInteger getExponent()
        {
            return _exponent;
        }

        public int getKeySizeBytes() {
            return _keySizeBytes;
        }
    }
}
