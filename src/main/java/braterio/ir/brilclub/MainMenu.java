/*
 * Class whose only member is a private UpdateApp field; it has no methods.
 */
package braterio.ir.brilclub;

public class MainMenu {

    private UpdateApp updater;

}
