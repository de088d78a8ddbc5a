/*
 * Callback interface a configuration panel uses to reach its host: it sets and reads the wizard
 * button mask, sets status text and shows errors. It also declares eight numbered state constants
 * and two boolean tables.
 */
package qnext.external.services.wizard.config;

public interface ConfigPanelHost
{
    int STATE_NEW = 0;
    int STATE_LOADING = 1;
    int STATE_READY = 2;
    int STATE_ACTIVE = 3;
    int STATE_DONE = 4;
    int STATE_HIDDEN = 5;
    int STATE_ERROR = 6;
    int STATE_CLOSED = 7;

    boolean[][] stateButtonTable = {
        {true,  false, false,  false},
        {true,  false, true,   false},
        {true,  true,  false,  true},
        {true,  true,  true,   false},
        {true,  true,  true,   false},
        {false, true,  false,  true},
        {true,  true,  false,  false},
    };


    boolean[][] stateOptionTable = {
        {true, false, false, true, true}
    };

    void setWizardButtons(int buttons);

    void setStatusText(String text);

    void showError(String msg);

    int getWizardButtons();
}
