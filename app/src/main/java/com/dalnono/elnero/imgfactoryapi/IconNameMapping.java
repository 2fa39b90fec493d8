/*
 * Translates icon names into replacement names using a fixed lookup table that is filled once,
 * when the class is first initialized. Callers pass a name to getNewIconName, which returns the
 * table's replacement if the name is a key and otherwise returns the name unchanged. The table is
 * written only by the static initializer, so every call reads the same completed set of entries.
 * Keys are matched exactly, including case and spaces.
 */
package com.dalnono.elnero.imgfactoryapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and a static method, so it is used without creating an instance; the
 * table is built as part of class initialization, before the first call to getNewIconName can run.
 */
public class IconNameMapping {

    /**
     * Maps an incoming icon name to its replacement. The final modifier fixes only the reference,
     * not the contents; the entries come from the static block alone, and class initialization
     * completes before any thread can call getNewIconName, so each reader sees the full table. If
     * a key were put twice, the later put would replace the earlier value, because HashMap keeps
     * one value per key.
     */
    private static final Map<String, String> ICON_NAME_MAPPING = new HashMap<>();

    static {
        // Many keys end in "Golden" and map to the same target as their plain form, for example
        // "AlarmGolden" becomes "Alarm". The plain form itself usually has no entry, so "Alarm"
        // passes through unchanged.
        ICON_NAME_MAPPING.put("AccessPointGolden", "AccessPoint");
        ICON_NAME_MAPPING.put("AlarmGolden", "Alarm");
        // Both the plain and the "Golden" key map to the same target. Several names can share one
        // replacement, so a replacement name cannot be traced back to a single original.
        ICON_NAME_MAPPING.put("Anonymous", "Anonymous2");
        ICON_NAME_MAPPING.put("AnonymousGolden", "Anonymous2");
        ICON_NAME_MAPPING.put("AntenaGolden", "Antenna");
        // A group of plain names, such as "Apple" and "Facebook", gain an "Affiliation" prefix.
        // Each has its own entry, because the method adds no prefix by rule.
        ICON_NAME_MAPPING.put("Apple", "AffiliationApple");
        // Lookups use String.equals on the HashMap key, so "AS" matches only that exact upper-case
        // spelling; "As" or "as" would be returned unchanged.
        ICON_NAME_MAPPING.put("AS", "NetworkDistribution");
        ICON_NAME_MAPPING.put("AsymetricNetwork", "NetworkAsymetric");
        ICON_NAME_MAPPING.put("AsymmetricNetworkGolden", "NetworkAsymetric");
        ICON_NAME_MAPPING.put("Atribute", "Tag");
        ICON_NAME_MAPPING.put("AudioConferenceGolden", "ConferenceAudio");
        ICON_NAME_MAPPING.put("BackboneGolden", "Backbone");
        ICON_NAME_MAPPING.put("BackupServerGolden", "ServerBackup");
        ICON_NAME_MAPPING.put("BandAidGolden", "BandAid");
        // The mapping is applied once and is not chained. A value that also appears as a key is
        // not followed further: "Graph" maps to "ElneroGraph", but "Datagram" still becomes
        // "Graph".
        ICON_NAME_MAPPING.put("Baud", "Clock");
        ICON_NAME_MAPPING.put("BaudGolden", "Clock");
        ICON_NAME_MAPPING.put("Bebo", "AffiliationBebo");
        ICON_NAME_MAPPING.put("BinaryField", "Binary");
        ICON_NAME_MAPPING.put("BitGolden", "Bit");
        ICON_NAME_MAPPING.put("BlockApps", "SoftwareBlocking");
        ICON_NAME_MAPPING.put("BlockAppsGolden", "SoftwareBlocking");
        ICON_NAME_MAPPING.put("BombGolden", "Bomb");
        ICON_NAME_MAPPING.put("BooleanField", "CheckBox");
        ICON_NAME_MAPPING.put("Broadband", "InternetFastSpeed");
        ICON_NAME_MAPPING.put("BroadbandGolden", "InternetFastSpeed");
        ICON_NAME_MAPPING.put("BuiltWith", "AffiliationBuiltWith");
        ICON_NAME_MAPPING.put("ByteGolden", "Bit");
        ICON_NAME_MAPPING.put("Cache", "Assemble");
        ICON_NAME_MAPPING.put("CacheGolden", "Assemble");
        ICON_NAME_MAPPING.put("CertificateGolden", "Certificate");
        ICON_NAME_MAPPING.put("ChatServer", "ServerChat");
        // This key contains a space, so only the exact string "Circular Area" is replaced with
        // "CircularArea". A name with a different space or a trailing space is not a key and is
        // returned as given.
        ICON_NAME_MAPPING.put("Circular Area", "CircularArea");
        ICON_NAME_MAPPING.put("ClusterGolden", "Cluster");
        ICON_NAME_MAPPING.put("Coldfusion", "AffiliationColdfusion");
        ICON_NAME_MAPPING.put("CommutatorGolden", "BusinessPhoneSystem");
        ICON_NAME_MAPPING.put("Comutador", "BusinessPhoneSystem");
        ICON_NAME_MAPPING.put("ConnectGolden", "Connect");
        ICON_NAME_MAPPING.put("ConnectToDatabase", "DatabaseConnect");
        ICON_NAME_MAPPING.put("CookiesGolden", "Cookies");
        ICON_NAME_MAPPING.put("Datagram", "Graph");
        ICON_NAME_MAPPING.put("DatagramGolden", "Graph");
        ICON_NAME_MAPPING.put("DestroyGolden", "Destroy");
        ICON_NAME_MAPPING.put("DisconnectGolden", "Disconnect");
        ICON_NAME_MAPPING.put("DNS Name", "ServerDNS");
        ICON_NAME_MAPPING.put("Document", "InternetDocument");
        ICON_NAME_MAPPING.put("Domain", "NetworkGlobal");
        ICON_NAME_MAPPING.put("Email Address", "Email2");
        ICON_NAME_MAPPING.put("EmailConversation", "Email");
        ICON_NAME_MAPPING.put("EncryptGolden", "Encrypt");
        ICON_NAME_MAPPING.put("EntityRelationshipModel", "RelationshipModel");
        ICON_NAME_MAPPING.put("EraseDatabase", "DatabaseErase");
        ICON_NAME_MAPPING.put("EraseRegistry", "RegistryErase");
        ICON_NAME_MAPPING.put("Erasure", "Erase");
        ICON_NAME_MAPPING.put("ErasureGolden", "Erase");
        ICON_NAME_MAPPING.put("Facebook", "AffiliationFacebook");
        ICON_NAME_MAPPING.put("FaxGolden", "Fax");
        ICON_NAME_MAPPING.put("FileSharingGolden", "FileSharing");
        ICON_NAME_MAPPING.put("FirewallGolden", "Firewall");
        ICON_NAME_MAPPING.put("FixGolden", "Fix");
        ICON_NAME_MAPPING.put("Flickr", "AffiliationFlickr");
        ICON_NAME_MAPPING.put("FloppyDiskGolden", "FloppyDisk");
        ICON_NAME_MAPPING.put("ForeignKey", "Key1");
        ICON_NAME_MAPPING.put("FormGolden", "Form");
        ICON_NAME_MAPPING.put("FtpServer", "ServerFTP");
        ICON_NAME_MAPPING.put("FtpServerGolden", "ServerFTP");
        ICON_NAME_MAPPING.put("FtpSite", "SiteFTP");
        ICON_NAME_MAPPING.put("FtpSiteGolden", "SiteFTP");
        ICON_NAME_MAPPING.put("FtpSoftware", "SoftwareFTP");
        ICON_NAME_MAPPING.put("FtpSoftwareGolden", "SoftwareFTP");
        ICON_NAME_MAPPING.put("GatewayGolden", "Gateway");
        // The order of the puts does not change any result, as long as no key is repeated. Each
        // lookup reads only the single value stored for its key, and the method does not look that
        // value up again.
        ICON_NAME_MAPPING.put("Graph", "ElneroGraph");
        ICON_NAME_MAPPING.put("Groupware", "SoftwareCollaborative");
        ICON_NAME_MAPPING.put("GroupwareGolden", "SoftwareCollaborative");
        ICON_NAME_MAPPING.put("GuardGolden", "Guard");
        ICON_NAME_MAPPING.put("HardDiskGolden", "HardDisk");
        ICON_NAME_MAPPING.put("HeadphonesGolden", "Headphones");
        ICON_NAME_MAPPING.put("Hub", "NetworkHub");
        ICON_NAME_MAPPING.put("HubGolden", "NetworkHub");
        // Some entries change only letter case, for example "Id" becomes "ID". Because matching is
        // case-sensitive, these entries are needed to turn one spelling into another.
        ICON_NAME_MAPPING.put("Id", "ID");
        ICON_NAME_MAPPING.put("IdGolden", "ID");
        ICON_NAME_MAPPING.put("InLink", "SizeInLinks");
        ICON_NAME_MAPPING.put("InOutLinks", "SizeAllLinks");
        ICON_NAME_MAPPING.put("InternetGolden", "Internet");
        ICON_NAME_MAPPING.put("Intranet", "NetworkIntranet");
        ICON_NAME_MAPPING.put("IntranetGolden", "NetworkIntranet");
        // "Ip" and "IP Address" are separate keys with different targets, "InternetIP" and
        // "NetworkCard". Neither spelling falls back to the other, since matching is exact.
        ICON_NAME_MAPPING.put("Ip", "InternetIP");
        // Like the other keys with spaces, this entry is the only route from the spaced name to
        // its target.
        ICON_NAME_MAPPING.put("IP Address", "NetworkCard");
        ICON_NAME_MAPPING.put("IpGolden", "InternetIP");
        ICON_NAME_MAPPING.put("Isdn", "NetworkISDN");
        ICON_NAME_MAPPING.put("IsdnGolden", "NetworkISDN");
        ICON_NAME_MAPPING.put("Isp", "InternetISP");
        ICON_NAME_MAPPING.put("KeysGolden", "Keys");
        ICON_NAME_MAPPING.put("LanCable", "NetworkConnector");
        ICON_NAME_MAPPING.put("LanCableGolden", "NetworkConnector");
        ICON_NAME_MAPPING.put("LandlinePhoneOffice", "PhoneLandlineOffice");
        ICON_NAME_MAPPING.put("LandlinePhoneResidential", "PhoneLandlineResidential");
        ICON_NAME_MAPPING.put("LinkBrokenGolden", "LinkBroken2");
        ICON_NAME_MAPPING.put("LinkedIn", "AffiliationLinkedIn");
        ICON_NAME_MAPPING.put("LinkGolden", "Link");
        ICON_NAME_MAPPING.put("LobbyGolden", "Lobby");
        ICON_NAME_MAPPING.put("LogGolden", "Log");
        ICON_NAME_MAPPING.put("Login", "Password");
        ICON_NAME_MAPPING.put("LoginGolden", "Password");
        ICON_NAME_MAPPING.put("MacAddressGolden", "MacAddress");
        ICON_NAME_MAPPING.put("MeetingSoftware", "SoftwareMeeting");
        ICON_NAME_MAPPING.put("MeetingSoftwareGolden", "SoftwareMeeting");
        ICON_NAME_MAPPING.put("MessengerGolden", "Messenger");
        ICON_NAME_MAPPING.put("MicrosoftSqlServer", "ServerMicrosoftSQL");
        ICON_NAME_MAPPING.put("MimeDocs", "InternetMIMEDocs");
        ICON_NAME_MAPPING.put("MimeDocsGolden", "InternetMIMEDocs");
        ICON_NAME_MAPPING.put("MimeFolderGolden", "InternetMIMEFolder");
        ICON_NAME_MAPPING.put("MimeGolden", "InternetMIME");
        ICON_NAME_MAPPING.put("MobilePhoneGolden", "MobilePhone2");
        ICON_NAME_MAPPING.put("MobileUserGolden", "MobileUser");
        ICON_NAME_MAPPING.put("ModemGolden", "Modem");
        ICON_NAME_MAPPING.put("MonitoringGolden", "Monitoring");
        ICON_NAME_MAPPING.put("MX Record", "MXRecord");
        ICON_NAME_MAPPING.put("Myspace", "AffiliationMyspace");
        ICON_NAME_MAPPING.put("Mysql", "MySQL");
        ICON_NAME_MAPPING.put("Netblock", "Cluster2");
        ICON_NAME_MAPPING.put("NetCard", "NetworkCard");
        ICON_NAME_MAPPING.put("NetCardGolden", "NetworkCard");
        ICON_NAME_MAPPING.put("NetId", "NetworkID");
        ICON_NAME_MAPPING.put("NetIdGolden", "NetworkID");
        ICON_NAME_MAPPING.put("NetUser", "InternetUser");
        ICON_NAME_MAPPING.put("NetUsersGolden", "InternetUser");
        ICON_NAME_MAPPING.put("NetworkConnectorGolden", "NetworkConnector");
        ICON_NAME_MAPPING.put("NetworkMonitorGolden", "NetworkMonitor");
        ICON_NAME_MAPPING.put("NetworkSoftwareGolden", "NetworkSoftware");
        ICON_NAME_MAPPING.put("Nic", "NetworkCard2");
        ICON_NAME_MAPPING.put("NicGolden", "NetworkCard2");
        ICON_NAME_MAPPING.put("NS Record", "NSRecord");
        ICON_NAME_MAPPING.put("NumericField", "Hashtag");
        ICON_NAME_MAPPING.put("NurseGolden", "Nurse");
        ICON_NAME_MAPPING.put("Office", "User2");
        ICON_NAME_MAPPING.put("Orkut", "AffiliationOrkut");
        ICON_NAME_MAPPING.put("OsiModelGolden", "OSIModel");
        ICON_NAME_MAPPING.put("OutLink", "SizeOutLinks");
        ICON_NAME_MAPPING.put("PasswordPhp", "PasswordPHP");
        ICON_NAME_MAPPING.put("PasswordPhpGolden", "PasswordPHP");
        ICON_NAME_MAPPING.put("Phone", "PhoneNumber");
        ICON_NAME_MAPPING.put("PiracyGolden", "Piracy");
        ICON_NAME_MAPPING.put("PortGolden", "Port2");
        ICON_NAME_MAPPING.put("PrimaryKey", "KeyPrimary");
        ICON_NAME_MAPPING.put("ProgressBarGolden", "ProgressBar");
        ICON_NAME_MAPPING.put("ProtocolGolden", "Protocol");
        ICON_NAME_MAPPING.put("ProxyServer", "ServerProxy");
        ICON_NAME_MAPPING.put("ProxyServerGolden", "ServerProxy");
        ICON_NAME_MAPPING.put("QuarantineGolden", "Quarantine");
        // The trailing letter of the key becomes a digit in the target, "RecordA" becomes
        // "Record1" and "RecordB" becomes "Record2". This works only through the two entries, not
        // through any general rule.
        ICON_NAME_MAPPING.put("RecordA", "Record1");
        ICON_NAME_MAPPING.put("RecordB", "Record2");
        ICON_NAME_MAPPING.put("RemoteControlGolden", "RemoteControl");
        ICON_NAME_MAPPING.put("RemoveField", "FieldDelete");
        ICON_NAME_MAPPING.put("RepeaterGolden", "Repeater");
        ICON_NAME_MAPPING.put("RoleGolden", "Role");
        ICON_NAME_MAPPING.put("RouterGolden", "Router");
        ICON_NAME_MAPPING.put("SatelliteGolden", "Satellite");
        ICON_NAME_MAPPING.put("SecurityGolden", "Security");
        ICON_NAME_MAPPING.put("ServerGolden", "Server");
        ICON_NAME_MAPPING.put("SharingGolden", "Sharing");
        ICON_NAME_MAPPING.put("Smartphone", "MobilePhone");
        ICON_NAME_MAPPING.put("SmileConfusedGolden", "SmileConfused");
        ICON_NAME_MAPPING.put("Smiles", "Smile");
        ICON_NAME_MAPPING.put("SmilesGolden", "Smile");
        ICON_NAME_MAPPING.put("SnifferGolden", "Sniffer");
        ICON_NAME_MAPPING.put("SocketGolden", "Socket");
        ICON_NAME_MAPPING.put("SoftwareGolden", "Software");
        ICON_NAME_MAPPING.put("SoftwareManagerGolden", "SoftwareManager");
        ICON_NAME_MAPPING.put("SpeechBubble", "InfoMessage");
        ICON_NAME_MAPPING.put("SpiderGolden", "Spider");
        ICON_NAME_MAPPING.put("Spock", "AffiliationSpock");
        ICON_NAME_MAPPING.put("SpywareGolden", "Spyware");
        ICON_NAME_MAPPING.put("SqlQuery", "SQLQuery");
        ICON_NAME_MAPPING.put("Ssl", "SSL");
        ICON_NAME_MAPPING.put("SslCertificate", "SSLCertificate");
        ICON_NAME_MAPPING.put("SslCertificateGolden", "SSLCertificate");
        ICON_NAME_MAPPING.put("SslGolden", "SSL");
        ICON_NAME_MAPPING.put("Sunet", "SUNET");
        ICON_NAME_MAPPING.put("SunetGolden", "SUNET");
        ICON_NAME_MAPPING.put("SwitchGolden", "Switch");
        ICON_NAME_MAPPING.put("SymmetricNetworkGolden", "NetworkSymmetric");
        ICON_NAME_MAPPING.put("TechnicalGolden", "Technician");
        ICON_NAME_MAPPING.put("TerminalGolden", "Terminal");
        ICON_NAME_MAPPING.put("TrojanGolden", "Trojan");
        ICON_NAME_MAPPING.put("Twitter", "AffiliationTwitter");
        ICON_NAME_MAPPING.put("UnknownSuspect", "Suspect");
        ICON_NAME_MAPPING.put("Ups", "UPS");
        ICON_NAME_MAPPING.put("UpsGolden", "UPS");
        ICON_NAME_MAPPING.put("UrgentGolden", "Urgent");
        ICON_NAME_MAPPING.put("Usb", "USB");
        ICON_NAME_MAPPING.put("UsbGolden", "USB");
        ICON_NAME_MAPPING.put("UserId", "UserID");
        ICON_NAME_MAPPING.put("UserIdGolden", "UserID");
        ICON_NAME_MAPPING.put("VideoconferenceGolden", "Videoconference");
        ICON_NAME_MAPPING.put("VinNumber", "VINNumber");
        ICON_NAME_MAPPING.put("VoiceGolden", "Voice");
        ICON_NAME_MAPPING.put("Voip", "VOIP");
        ICON_NAME_MAPPING.put("VoipGolden", "VOIP");
        ICON_NAME_MAPPING.put("Vpn", "VPN");
        ICON_NAME_MAPPING.put("VpnGolden", "VPN");
        // "Vulnerability" shares its target "Bomb" with "BombGolden". A caller that receives
        // "Bomb" therefore cannot tell which of these names it started from.
        ICON_NAME_MAPPING.put("Vulnerability", "Bomb");
        ICON_NAME_MAPPING.put("Wan", "WAN");
        // "WebTitle" maps to "Alarm", the same target as "AlarmGolden". The replacement does not
        // have to resemble the key.
        ICON_NAME_MAPPING.put("WebTitle", "Alarm");
        ICON_NAME_MAPPING.put("Wifi", "WiFi");
        // After this last put the table is complete, and the shown code adds, removes or changes
        // no entry later.
        ICON_NAME_MAPPING.put("WirelessRouterGolden", "WirelessRouter");
    }

    /**
     * Returns the replacement for iconName, or iconName itself when the table has no entry for it.
     * Traced: "SslGolden" is a key, so the result is "SSL"; "SSL" is not a key, so the result is
     * "SSL" unchanged. Calling it again on its own result is not guaranteed to be stable:
     * "Datagram" gives "Graph", and a second call gives "ElneroGraph".
     */
    public static String getNewIconName(String iconName) {
        // HashMap.get returns null when the key is absent. It also accepts a null argument and
        // returns null here, because no null key is stored. Every stored value is non-null, so
        // null can only mean that no entry exists.
        String newName = ICON_NAME_MAPPING.get(iconName);
        // Unknown names fall back to the input itself, so callers never receive null for a
        // non-null argument. A null argument is returned as null.
        return (newName != null ? newName : iconName);
    }
}
