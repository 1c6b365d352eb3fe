/*
 * Maps a fixed set of vendor labels to lists of MAC address prefixes, each written as six
 * uppercase hex digits with no separators. The string constants hold the labels, and each static
 * getter builds and returns a new ArrayList of that vendor's prefixes, with no cache and no state
 * shared between calls. Nothing in the class links a label to its getter, so that pairing is kept
 * only by naming. Since String.equals and List.contains compare exactly, a caller must reduce an
 * address to its first six hex digits, uppercase with separators removed, before looking it up
 * here.
 */
package mobi.prirafen.appstofiretv.network;

import java.util.ArrayList;
import java.util.List;

/*
Vendor names and the MAC address prefixes (first three bytes, hex) assigned to each vendor.
 */
public class Macs {

    /**
     * Display labels that go with the getters below, one label per getter. As public static final
     * String constants initialised with literals, their values are copied into any class that
     * reads them when that class is compiled, so a changed label only shows up in callers after
     * they are rebuilt too.
     */
    public static final String AMAZON = "Amazon";
    public static final String APPLE = "Apple";
    public static final String NVIDIA = "Nvidia";
    public static final String GOOGLE = "Google";
    public static final String SONY = "Sony";
    public static final String SAMSUNG = "Samsung";
    public static final String HUAWEI = "Huawei";
    public static final String AVM_GMBH = "AVM GmbH";

    /**
     * Returns a one-entry list. The address 9C:C7:A6:12:34:56 reduced to "9CC7A6" matches it,
     * while "9cc7a6" or "9C:C7:A6" do not, because the comparison is exact and case-sensitive.
     */
    public static List<String> getAVMFritzBoxMacs() {
        // Each call allocates a fresh ArrayList, so a caller that adds to or clears the result
        // changes only its own copy, and the next call returns the full list again.
        List<String> macAddresses = new ArrayList<>();
        macAddresses.add("9CC7A6");
        return macAddresses;
    }

    /**
     * Returns a one-entry list under the same rules as the other getters: a new mutable list on
     * each call, holding six-digit uppercase hex with no separators.
     */
    public static List<String> getNvidiaMacs() {
        List<String> macAddresses = new ArrayList<>();
        macAddresses.add("00044B");
        return macAddresses;
    }

    /**
     * Returns ten prefixes that are not in sorted order. Order does not matter for contains or for
     * a match-any loop, but a binary search over this list would need it sorted first.
     */
    public static List<String> getAmazonMacs() {
        List<String> macAddresses = new ArrayList<>();
        macAddresses.add("F0D2F1");
        macAddresses.add("F0272D");
        macAddresses.add("A002DC");
        macAddresses.add("84D6D0");
        macAddresses.add("74C246");
        macAddresses.add("747548");
        macAddresses.add("50F5DA");
        macAddresses.add("44650D");
        macAddresses.add("0C47C9");
        macAddresses.add("10AE60");
        return macAddresses;
    }

    /**
     * Builds the largest list in the class from two blocks of adds, 54 entries and then 230
     * entries, for a size of 284. Every one of the 54 entries in the first block appears again in
     * the second, so the list holds repeated strings. A contains check or a match-any loop gives
     * the same answer either way, but size() counts the repeats and a loop that stops at the first
     * match still visits earlier copies first.
     */
    public static List<String> getAppleMacs() {
        List<String> macAddresses = new ArrayList<>();
        // First block, in ascending hex order from here to the blank line. Each value here is
        // added again in the second block, so taking a line out of this block alone leaves that
        // prefix still present in the list.
        macAddresses.add("000018");
        macAddresses.add("000393");
        macAddresses.add("000502");
        macAddresses.add("000A27");
        macAddresses.add("000A95");
        macAddresses.add("000D93");
        macAddresses.add("0010FA");
        macAddresses.add("001124");
        macAddresses.add("001451");
        macAddresses.add("0016CB");
        macAddresses.add("001780");
        macAddresses.add("0017F2");
        macAddresses.add("0019E3");
        macAddresses.add("001B63");
        macAddresses.add("001CB3");
        macAddresses.add("001D4F");
        macAddresses.add("001E52");
        macAddresses.add("001EC2");
        macAddresses.add("001F5B");
        macAddresses.add("001FF3");
        macAddresses.add("0021E9");
        macAddresses.add("002241");
        macAddresses.add("002312");
        macAddresses.add("002332");
        macAddresses.add("00236C");
        macAddresses.add("0023DF");
        macAddresses.add("002436");
        macAddresses.add("002500");
        macAddresses.add("00254B");
        macAddresses.add("0025BC");
        macAddresses.add("002608");
        macAddresses.add("00264A");
        macAddresses.add("0026B0");
        macAddresses.add("0026BB");
        macAddresses.add("003065");
        macAddresses.add("0050E4");
        macAddresses.add("0080D3");
        macAddresses.add("00A040");
        macAddresses.add("02608C");
        macAddresses.add("041E64");
        macAddresses.add("080007");
        macAddresses.add("080089");
        macAddresses.add("090007");
        macAddresses.add("1000E0");
        macAddresses.add("34159E");
        macAddresses.add("40D32D");
        macAddresses.add("58B035");
        macAddresses.add("60FB42");
        macAddresses.add("64B9E8");
        macAddresses.add("7C6D62");
        macAddresses.add("90840D");
        macAddresses.add("D49A20");
        macAddresses.add("D83062");
        macAddresses.add("F81EDF");

        // Second block, also in ascending hex order. It holds all of the first block's values and
        // many more, so this block alone decides whether a given prefix is in the list. To drop a
        // prefix completely, its lines must be removed from both blocks.
        macAddresses.add("000018");
        macAddresses.add("000393");
        macAddresses.add("000502");
        macAddresses.add("000A27");
        macAddresses.add("000A95");
        macAddresses.add("000D93");
        macAddresses.add("0010FA");
        macAddresses.add("001124");
        macAddresses.add("001451");
        macAddresses.add("0016CB");
        macAddresses.add("001780");
        macAddresses.add("0017F2");
        macAddresses.add("0019E3");
        macAddresses.add("001B63");
        macAddresses.add("001CB3");
        macAddresses.add("001D4F");
        macAddresses.add("001E52");
        macAddresses.add("001EC2");
        macAddresses.add("001F5B");
        macAddresses.add("001FF3");
        macAddresses.add("0021E9");
        macAddresses.add("002241");
        macAddresses.add("002312");
        macAddresses.add("002332");
        macAddresses.add("00236C");
        macAddresses.add("0023DF");
        macAddresses.add("002436");
        macAddresses.add("002500");
        macAddresses.add("00254B");
        macAddresses.add("0025BC");
        macAddresses.add("002608");
        macAddresses.add("00264A");
        macAddresses.add("0026B0");
        macAddresses.add("0026BB");
        macAddresses.add("003065");
        // Values such as this one appear only in the second block, falling between entries shared
        // with the first block. Keeping the second block sorted means a missing or repeated line
        // can be spotted by scanning in order.
        macAddresses.add("003EE1");
        macAddresses.add("0050E4");
        macAddresses.add("0080D3");
        macAddresses.add("008865");
        macAddresses.add("00A040");
        macAddresses.add("00C610");
        macAddresses.add("00F4B9");
        macAddresses.add("02608C");
        macAddresses.add("040CCE");
        macAddresses.add("041552");
        macAddresses.add("041E64");
        macAddresses.add("042665");
        macAddresses.add("045453");
        macAddresses.add("04E536");
        macAddresses.add("04F7E4");
        macAddresses.add("080007");
        macAddresses.add("080089");
        macAddresses.add("087045");
        macAddresses.add("090007");
        macAddresses.add("0C74C2");
        macAddresses.add("0C771A");
        macAddresses.add("1000E0");
        macAddresses.add("101C0C");
        macAddresses.add("1040F3");
        macAddresses.add("1093E9");
        macAddresses.add("109ADD");
        macAddresses.add("10DDB1");
        macAddresses.add("14109F");
        macAddresses.add("145A05");
        macAddresses.add("148FC6");
        macAddresses.add("182032");
        macAddresses.add("183451");
        macAddresses.add("189EFC");
        macAddresses.add("18E7F4");
        macAddresses.add("1CABA7");
        macAddresses.add("1CE62B");
        macAddresses.add("207D74");
        macAddresses.add("20C9D0");
        macAddresses.add("24AB81");
        macAddresses.add("283737");
        macAddresses.add("286AB8");
        macAddresses.add("286ABA");
        macAddresses.add("28CFDA");
        macAddresses.add("28CFE9");
        macAddresses.add("28E02C");
        macAddresses.add("28E7CF");
        macAddresses.add("2CB43A");
        macAddresses.add("3090AB");
        macAddresses.add("30F7C5");
        macAddresses.add("34159E");
        macAddresses.add("3451C9");
        macAddresses.add("34C059");
        macAddresses.add("380F4A");
        macAddresses.add("38484C");
        macAddresses.add("3C0754");
        macAddresses.add("3CD0F8");
        macAddresses.add("3CE072");
        macAddresses.add("403004");
        macAddresses.add("403CFC");
        macAddresses.add("406C8F");
        macAddresses.add("40A6D9");
        macAddresses.add("40B395");
        macAddresses.add("40D32D");
        macAddresses.add("442A60");
        macAddresses.add("444C0C");
        macAddresses.add("44D884");
        macAddresses.add("44FB42");
        macAddresses.add("4860BC");
        macAddresses.add("4C8D79");
        macAddresses.add("4CB199");
        macAddresses.add("50EAD6");
        macAddresses.add("542696");
        macAddresses.add("581FAA");
        macAddresses.add("5855CA");
        macAddresses.add("58B035");
        macAddresses.add("5C5948");
        macAddresses.add("5C95AE");
        macAddresses.add("5C969D");
        macAddresses.add("60334B");
        macAddresses.add("60C547");
        macAddresses.add("60FACD");
        macAddresses.add("60FB42");
        macAddresses.add("60FEC5");
        macAddresses.add("64200C");
        macAddresses.add("64A3CB");
        macAddresses.add("64B9E8");
        macAddresses.add("64E682");
        macAddresses.add("680927");
        macAddresses.add("685B35");
        macAddresses.add("68967B");
        macAddresses.add("689C70");
        macAddresses.add("68A86D");
        macAddresses.add("6C3E6D");
        macAddresses.add("6CC26B");
        macAddresses.add("701124");
        macAddresses.add("705681");
        macAddresses.add("7073CB");
        macAddresses.add("70CD60");
        macAddresses.add("70DEE2");
        macAddresses.add("74E1B6");
        macAddresses.add("74E2F5");
        macAddresses.add("786C1C");
        macAddresses.add("78A3E4");
        macAddresses.add("78CA39");
        macAddresses.add("7C11BE");
        macAddresses.add("7C6D62");
        macAddresses.add("7CC3A1");
        macAddresses.add("7CC537");
        macAddresses.add("7CD1C3");
        macAddresses.add("7CF05F");
        macAddresses.add("7CFADF");
        macAddresses.add("804971");
        macAddresses.add("80929F");
        macAddresses.add("842999");
        macAddresses.add("843835");
        macAddresses.add("848506");
        macAddresses.add("84FCFE");
        macAddresses.add("881FA1");
        macAddresses.add("885395");
        macAddresses.add("88C663");
        macAddresses.add("88CB87");
        macAddresses.add("8C2DAA");
        macAddresses.add("8C5877");
        macAddresses.add("8C7B9D");
        macAddresses.add("8CFABA");
        macAddresses.add("9027E4");
        macAddresses.add("90840D");
        macAddresses.add("949426");
        macAddresses.add("9803D8");
        macAddresses.add("98B8E3");
        macAddresses.add("98D6BB");
        macAddresses.add("98FE94");
        macAddresses.add("9C04EB");
        macAddresses.add("9C207B");
        macAddresses.add("A0EDCD");
        macAddresses.add("A46706");
        macAddresses.add("A4B197");
        macAddresses.add("A4D1D2");
        macAddresses.add("A82066");
        macAddresses.add("A88808");
        macAddresses.add("A8968A");
        macAddresses.add("A8FAD8");
        macAddresses.add("AC3C0B");
        macAddresses.add("B065BD");
        macAddresses.add("B4F0AB");
        macAddresses.add("B817C2");
        macAddresses.add("B8782E");
        macAddresses.add("B88D12");
        macAddresses.add("B8C75D");
        macAddresses.add("B8F6B1");
        macAddresses.add("B8FF61");
        macAddresses.add("BC3BAF");
        macAddresses.add("BC52B7");
        macAddresses.add("BC6778");
        macAddresses.add("BC926B");
        macAddresses.add("C06394");
        macAddresses.add("C0847A");
        macAddresses.add("C09F42");
        macAddresses.add("C42C03");
        macAddresses.add("C82A14");
        macAddresses.add("C8334B");
        macAddresses.add("C86F1D");
        macAddresses.add("C8BCC8");
        macAddresses.add("C8E0EB");
        macAddresses.add("CC08E0");
        macAddresses.add("CC785F");
        macAddresses.add("D023DB");
        macAddresses.add("D49A20");
        macAddresses.add("D8004D");
        macAddresses.add("D83062");
        macAddresses.add("D89E3F");
        macAddresses.add("D8A25E");
        macAddresses.add("D8D1CB");
        macAddresses.add("DC2B61");
        macAddresses.add("E0B9BA");
        macAddresses.add("E0C97A");
        macAddresses.add("E0F5C6");
        macAddresses.add("E0F847");
        macAddresses.add("E425E7");
        macAddresses.add("E48B7F");
        macAddresses.add("E4CE8F");
        macAddresses.add("E8040B");
        macAddresses.add("E80688");
        macAddresses.add("E88D28");
        macAddresses.add("EC3586");
        macAddresses.add("EC852F");
        macAddresses.add("F0B479");
        macAddresses.add("F0CBA1");
        macAddresses.add("F0D1A9");
        macAddresses.add("F0DCE2");
        macAddresses.add("F41BA1");
        macAddresses.add("F4F15A");
        macAddresses.add("F4F951");
        macAddresses.add("F81EDF");
        macAddresses.add("FC253F");

        // Every call repeats all 284 adds. A caller that runs this once per scanned device
        // rebuilds the whole list each time, while a caller that keeps the result can mutate it
        // without affecting later calls.
        return macAddresses;
    }

    /**
     * Returns three prefixes in unsorted order. As with the other getters, a match needs the
     * address's first six hex digits in uppercase with separators removed.
     */
    public static List<String> getGoogleMacs() {
        List<String> macAddresses = new ArrayList<>();
        macAddresses.add("001A11");
        macAddresses.add("F88FCA");
        macAddresses.add("A47733");
        return macAddresses;
    }

    /**
     * Built the same way as the larger list above it: a first block of 41 entries and a second
     * block of 67, for a size of 108. Every entry of the first block appears again in the second,
     * so contains results are unaffected while size() counts each shared prefix twice.
     */
    public static List<String> getSonyMacs() {
        List<String> macAddresses = new ArrayList<>();
        // First block, sorted ascending. Each value here is repeated below, so editing only this
        // block does not change which prefixes match.
        macAddresses.add("000095");
        macAddresses.add("00014A");
        macAddresses.add("00041F");
        macAddresses.add("000AD9");
        macAddresses.add("000E07");
        macAddresses.add("000FDE");
        macAddresses.add("0012EE");
        macAddresses.add("001315");
        macAddresses.add("0013A9");
        macAddresses.add("0015C1");
        macAddresses.add("001620");
        macAddresses.add("0016B8");
        macAddresses.add("001813");
        macAddresses.add("001963");
        macAddresses.add("0019C5");
        macAddresses.add("001A75");
        macAddresses.add("001A80");
        macAddresses.add("001B59");
        macAddresses.add("001CA4");
        macAddresses.add("001D0D");
        macAddresses.add("001D28");
        macAddresses.add("001DBA");
        macAddresses.add("001E45");
        macAddresses.add("001EDC");
        macAddresses.add("001FA7");
        macAddresses.add("001FE4");
        macAddresses.add("00219E");
        macAddresses.add("002298");
        macAddresses.add("0022A6");
        macAddresses.add("002345");
        macAddresses.add("0023F1");
        macAddresses.add("00248D");
        macAddresses.add("0024BE");
        macAddresses.add("0024EF");
        macAddresses.add("0025E7");
        macAddresses.add("080046");
        macAddresses.add("2421AB");
        macAddresses.add("402BA1");
        macAddresses.add("544249");
        macAddresses.add("6C0E0D");
        macAddresses.add("A8E3EE");

        // Second block, a sorted superset of the first. Removing a prefix from the list means
        // deleting it in both blocks, and adding a new one here alone is enough to make it match.
        macAddresses.add("000095");
        macAddresses.add("00014A");
        macAddresses.add("00041F");
        macAddresses.add("000AD9");
        macAddresses.add("000E07");
        macAddresses.add("000FDE");
        macAddresses.add("0012EE");
        macAddresses.add("001315");
        macAddresses.add("0013A9");
        macAddresses.add("0015C1");
        macAddresses.add("001620");
        macAddresses.add("0016B8");
        macAddresses.add("001813");
        macAddresses.add("001963");
        macAddresses.add("0019C5");
        macAddresses.add("001A75");
        macAddresses.add("001A80");
        macAddresses.add("001B59");
        macAddresses.add("001CA4");
        macAddresses.add("001D0D");
        macAddresses.add("001D28");
        macAddresses.add("001DBA");
        macAddresses.add("001E45");
        macAddresses.add("001EDC");
        macAddresses.add("001FA7");
        macAddresses.add("001FE4");
        macAddresses.add("00219E");
        macAddresses.add("002298");
        macAddresses.add("0022A6");
        macAddresses.add("002345");
        macAddresses.add("0023F1");
        macAddresses.add("00248D");
        macAddresses.add("0024BE");
        macAddresses.add("0024EF");
        macAddresses.add("0025E7");
        // One of the values found only in this second block. A prefix like this one matches only
        // because of its line here.
        macAddresses.add("00EB2D");
        macAddresses.add("080046");
        macAddresses.add("18002D");
        macAddresses.add("205476");
        macAddresses.add("2421AB");
        macAddresses.add("280DFC");
        macAddresses.add("3017C8");
        macAddresses.add("303926");
        macAddresses.add("30F9ED");
        macAddresses.add("3C0771");
        macAddresses.add("402BA1");
        macAddresses.add("4C21D0");
        macAddresses.add("544249");
        macAddresses.add("5453ED");
        macAddresses.add("58170C");
        macAddresses.add("5CB524");
        macAddresses.add("6C0E0D");
        macAddresses.add("6C23B9");
        macAddresses.add("78843C");
        macAddresses.add("8400D2");
        macAddresses.add("8C6422");
        macAddresses.add("90C115");
        macAddresses.add("94CE2C");
        macAddresses.add("A8E3EE");
        macAddresses.add("B4527D");
        macAddresses.add("B8F934");
        macAddresses.add("D05162");
        macAddresses.add("D8D43C");
        macAddresses.add("E063E5");
        macAddresses.add("F0BF97");
        macAddresses.add("F8D0AC");
        macAddresses.add("FC0FE6");
        // The returned list has 108 strings, with repeats, in insertion order: first block, then
        // second block.
        return macAddresses;
    }

    /**
     * Returns a one-entry list, a new mutable ArrayList on each call like every getter here.
     */
    public static List<String> getHuaweiMacs() {
        List<String> macAddresses = new ArrayList<>();
        macAddresses.add("BC7670");
        return macAddresses;
    }

    /**
     * Assembled from three runs of adds: two leading entries, a sorted block of 59, and a sorted
     * block of 220, for a size of 281. The 59-entry block is contained in the 220-entry block,
     * while the two leading entries appear nowhere else in this list.
     */
    public static List<String> getSamsungMacs() {
        List<String> macAddresses = new ArrayList<>();
        // These two values stand outside both sorted blocks and are not repeated, so each one's
        // only line in this method is here. Removing either line drops that prefix completely.
        macAddresses.add("843838");
        macAddresses.add("7CF90E");

        // Sorted block whose every value recurs in the block that follows, so lines removed here
        // leave those prefixes still matching through the later block.
        macAddresses.add("0000F0");
        macAddresses.add("000278");
        macAddresses.add("000918");
        macAddresses.add("000DAE");
        macAddresses.add("000DE5");
        macAddresses.add("000F73");
        macAddresses.add("001247");
        macAddresses.add("0012FB");
        macAddresses.add("001377");
        macAddresses.add("001599");
        macAddresses.add("0015B9");
        macAddresses.add("001632");
        macAddresses.add("00166B");
        macAddresses.add("00166C");
        macAddresses.add("0016DB");
        macAddresses.add("0017C9");
        macAddresses.add("0017D5");
        macAddresses.add("0018AF");
        macAddresses.add("001A8A");
        macAddresses.add("001B98");
        macAddresses.add("001C43");
        macAddresses.add("001D25");
        macAddresses.add("001DF6");
        macAddresses.add("001E7D");
        macAddresses.add("001EE1");
        macAddresses.add("001EE2");
        macAddresses.add("001FCC");
        macAddresses.add("001FCD");
        macAddresses.add("002119");
        macAddresses.add("00214C");
        macAddresses.add("0021D1");
        macAddresses.add("0021D2");
        macAddresses.add("002339");
        macAddresses.add("00233A");
        macAddresses.add("002399");
        macAddresses.add("0023C2");
        macAddresses.add("0023D6");
        macAddresses.add("0023D7");
        macAddresses.add("002454");
        macAddresses.add("002490");
        macAddresses.add("002491");
        macAddresses.add("0024E9");
        macAddresses.add("002538");
        macAddresses.add("002566");
        macAddresses.add("002567");
        macAddresses.add("002637");
        macAddresses.add("00265D");
        macAddresses.add("00265F");
        macAddresses.add("00E064");
        macAddresses.add("34C3AC");
        macAddresses.add("444E1A");
        macAddresses.add("44F459");
        macAddresses.add("5492BE");
        macAddresses.add("60D0A9");
        macAddresses.add("7825AD");
        macAddresses.add("A00798");
        macAddresses.add("A8F274");
        macAddresses.add("C87E75");
        macAddresses.add("ECE09B");

        // Sorted block that holds every value of the block above plus many more. Together with the
        // two leading entries, it alone determines which prefixes this method matches.
        macAddresses.add("0000F0");
        macAddresses.add("000278");
        // Present only in this block and absent from the block above. It shows that the earlier
        // block is a subset of this one and not a copy of it.
        macAddresses.add("0007AB");
        macAddresses.add("000918");
        macAddresses.add("000DAE");
        macAddresses.add("000DE5");
        macAddresses.add("000F73");
        macAddresses.add("001247");
        macAddresses.add("0012FB");
        macAddresses.add("001377");
        macAddresses.add("001599");
        macAddresses.add("0015B9");
        macAddresses.add("001632");
        macAddresses.add("00166B");
        macAddresses.add("00166C");
        macAddresses.add("0016DB");
        macAddresses.add("0017C9");
        macAddresses.add("0017D5");
        macAddresses.add("0018AF");
        macAddresses.add("001A8A");
        macAddresses.add("001B98");
        macAddresses.add("001C43");
        macAddresses.add("001D25");
        macAddresses.add("001DF6");
        macAddresses.add("001E7D");
        macAddresses.add("001EE1");
        macAddresses.add("001EE2");
        macAddresses.add("001FCC");
        macAddresses.add("001FCD");
        macAddresses.add("002119");
        macAddresses.add("00214C");
        macAddresses.add("0021D1");
        macAddresses.add("0021D2");
        macAddresses.add("002339");
        macAddresses.add("00233A");
        macAddresses.add("002399");
        macAddresses.add("0023C2");
        macAddresses.add("0023D6");
        macAddresses.add("0023D7");
        macAddresses.add("002454");
        macAddresses.add("002490");
        macAddresses.add("002491");
        macAddresses.add("0024E9");
        macAddresses.add("002538");
        macAddresses.add("002566");
        macAddresses.add("002567");
        macAddresses.add("002637");
        macAddresses.add("00265D");
        macAddresses.add("00265F");
        macAddresses.add("00E064");
        macAddresses.add("04180F");
        macAddresses.add("041BBA");
        macAddresses.add("04FE31");
        macAddresses.add("0808C2");
        macAddresses.add("08373D");
        macAddresses.add("08D42B");
        macAddresses.add("08FC88");
        macAddresses.add("0C1420");
        macAddresses.add("0C715D");
        macAddresses.add("0CDFA4");
        macAddresses.add("101DC0");
        macAddresses.add("103B59");
        macAddresses.add("1077B1");
        macAddresses.add("10D542");
        macAddresses.add("1449E0");
        macAddresses.add("1489FD");
        macAddresses.add("14F42A");
        macAddresses.add("181EB0");
        macAddresses.add("182666");
        macAddresses.add("183F47");
        macAddresses.add("184617");
        macAddresses.add("1867B0");
        macAddresses.add("18E2C2");
        macAddresses.add("1C5A3E");
        macAddresses.add("1C62B8");
        macAddresses.add("1C66AA");
        macAddresses.add("1CAF05");
        macAddresses.add("2013E0");
        macAddresses.add("206432");
        macAddresses.add("20D5BF");
        macAddresses.add("24C696");
        macAddresses.add("28987B");
        macAddresses.add("28CC01");
        macAddresses.add("2C4401");
        macAddresses.add("30CDA7");
        macAddresses.add("3423BA");
        macAddresses.add("34C3AC");
        macAddresses.add("380197");
        macAddresses.add("380A94");
        macAddresses.add("3816D1");
        macAddresses.add("38AA3C");
        macAddresses.add("38ECE4");
        macAddresses.add("3C5A37");
        macAddresses.add("3C6200");
        macAddresses.add("3C8BFE");
        macAddresses.add("400E85");
        macAddresses.add("444E1A");
        macAddresses.add("44F459");
        macAddresses.add("4844F7");
        macAddresses.add("4CBCA5");
        macAddresses.add("5001BB");
        macAddresses.add("503275");
        macAddresses.add("50A4C8");
        macAddresses.add("50B7C3");
        macAddresses.add("50CCF8");
        macAddresses.add("50F520");
        macAddresses.add("5492BE");
        macAddresses.add("549B12");
        macAddresses.add("58C38B");
        macAddresses.add("5C0A5B");
        macAddresses.add("5C3C27");
        macAddresses.add("5CA39D");
        macAddresses.add("5CE8EB");
        macAddresses.add("5CF6DC");
        macAddresses.add("606BBD");
        macAddresses.add("60A10A");
        macAddresses.add("60D0A9");
        macAddresses.add("647791");
        macAddresses.add("64B310");
        macAddresses.add("68EBAE");
        macAddresses.add("6C8336");
        macAddresses.add("6CB7F4");
        macAddresses.add("6CF373");
        macAddresses.add("70F927");
        macAddresses.add("74458A");
        macAddresses.add("745F00");
        macAddresses.add("781FDB");
        macAddresses.add("7825AD");
        macAddresses.add("78471D");
        macAddresses.add("78521A");
        macAddresses.add("78595E");
        macAddresses.add("789ED0");
        macAddresses.add("78ABBB");
        macAddresses.add("78D6F0");
        macAddresses.add("78F7BE");
        macAddresses.add("8018A7");
        macAddresses.add("840B2D");
        macAddresses.add("8425DB");
        macAddresses.add("845181");
        macAddresses.add("88329B");
        macAddresses.add("889B39");
        macAddresses.add("8C71F8");
        macAddresses.add("8C7712");
        macAddresses.add("8CC8CD");
        macAddresses.add("90187C");
        macAddresses.add("94350A");
        macAddresses.add("945103");
        macAddresses.add("9463D1");
        macAddresses.add("94D771");
        macAddresses.add("980C82");
        macAddresses.add("9852B1");
        macAddresses.add("9C0298");
        macAddresses.add("9C3AAF");
        macAddresses.add("9CE6E7");
        macAddresses.add("A00798");
        macAddresses.add("A00BBA");
        macAddresses.add("A02195");
        macAddresses.add("A07591");
        macAddresses.add("A0821F");
        macAddresses.add("A4EBD3");
        macAddresses.add("A80600");
        macAddresses.add("A8F274");
        macAddresses.add("B0C4E7");
        macAddresses.add("B0D09C");
        macAddresses.add("B0EC71");
        macAddresses.add("B407F9");
        macAddresses.add("B46293");
        macAddresses.add("B85E7B");
        macAddresses.add("B8C68E");
        macAddresses.add("B8D9CE");
        macAddresses.add("BC20A4");
        macAddresses.add("BC4760");
        macAddresses.add("BC72B1");
        macAddresses.add("BC79AD");
        macAddresses.add("BC851F");
        macAddresses.add("BCB1F3");
        macAddresses.add("C06599");
        macAddresses.add("C462EA");
        macAddresses.add("C4731E");
        macAddresses.add("C488E5");
        macAddresses.add("C819F7");
        macAddresses.add("C87E75");
        macAddresses.add("CC051B");
        macAddresses.add("CC3A61");
        macAddresses.add("CCF9E8");
        macAddresses.add("CCFE3C");
        macAddresses.add("D0176A");
        macAddresses.add("D0667B");
        macAddresses.add("D0C1B1");
        macAddresses.add("D0DFC7");
        macAddresses.add("D487D8");
        macAddresses.add("D48890");
        macAddresses.add("D4E8B2");
        macAddresses.add("D831CF");
        macAddresses.add("D857EF");
        macAddresses.add("D890E8");
        macAddresses.add("DC7144");
        macAddresses.add("E432CB");
        macAddresses.add("E440E2");
        macAddresses.add("E47CF9");
        macAddresses.add("E492FB");
        macAddresses.add("E4B021");
        macAddresses.add("E4E0C5");
        macAddresses.add("E8039A");
        macAddresses.add("E81132");
        macAddresses.add("E8E5D6");
        macAddresses.add("ECE09B");
        macAddresses.add("F008F1");
        macAddresses.add("F05A09");
        macAddresses.add("F06BCA");
        macAddresses.add("F0728C");
        macAddresses.add("F0E77E");
        macAddresses.add("F47B5E");
        macAddresses.add("F49F54");
        macAddresses.add("F4D9FB");
        macAddresses.add("F8D0BD");
        macAddresses.add("FC0012");
        macAddresses.add("FC1F19");
        macAddresses.add("FCA13E");
        macAddresses.add("FCC734");
        // Returns 281 strings in insertion order, with the repeated block included. A caller that
        // needs distinct prefixes, or fast lookups in a scan loop, can copy the result into a
        // HashSet without changing the outcome of any contains check.
        return macAddresses;
    }
}
