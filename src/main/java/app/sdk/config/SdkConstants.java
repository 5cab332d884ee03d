/*
 * Holds the SDK version string and four long key strings as public static fields. None is final,
 * so any code in the process can read or reassign them.
 */
package app.sdk.config;

public class SdkConstants {

    // sdk版本
    public static String version = "1.5.3";

    public static String keyOne = "Bbh01Br2E03A2C7C46E1605AEE6F1C2367F463C726EAFC4AB58E85968076330497116A3CHmjTjjdH";

    public static String keyTwo = "XaM8xPvG9B1BF5D56F93F422472D4C6281CC091F0AC5458A9FEE28E39F3C4112DA78C0223FF78DF570063562136D4CF3E2AFBF61zGSZh2W9";

    public static String keyThree = "Gv8HRNUwAD7975F586180CDA07007A8166FF37D622EB16DB6D35B70E28507129190A7223F060F445C4DBF710C326D8AF5BC574BA4wDO7Dra";

    public static String keyFour = "kgvsodPI481D678A797A43E5AFAF058FA6DB32E7D2DEBA83C41A890DD00328987C4D88CErypVqzHh";

}
