/*
 * Groups callback interfaces that components implement to report fragment navigation, button
 * clicks, logout and keyboard visibility. The class holds no state or logic of its own. Each
 * interface declares exactly one method, so it can be implemented with a lambda, except
 * onRegisterForOimFragmentFired.
 */
package com.bralenia.panikbutton.utilityclasses;

import com.bralenia.panikbutton.network.model.Subscription;

public class BraleniaFragmentManager {

    public interface onOpeningFragmentFiredListener{
        void onOpeningFragmentFired();
    }
    public interface onSplashFragmentFiredListener{
        void onSplashFragmentFired();
    }
    public interface onLandingFragmentFiredListener{
        void onLandingFragmentFired();
    }
    public interface onAddRelativesFragmentFiredListener{
        /**
         * Reports two flags, saved and hasPremium, so the receiver can choose its next step.
         */
        void onAddRelativesFragmentFired(boolean saved,boolean hasPremium);
    }
    public interface onContactUSFragmentFiredListener{
        void onContactUSFragmentFired();
    }
    public interface onMyProfileFragmentFiredListener{
       void onMyProfileFragmentFired();
    }
    public interface onChangePasswordFragmentFiredListener{
        void onChangePasswordFragmentFired();
    }
    public interface onHomeFragmentFiredListener {
        void onHomeFragmentFired(String alert);
    }
    public interface onYouAreSafeFragmentFiredListener{void onYourAreSafeFragmentFired(boolean sendAnotherMessage);}
    public interface onSaveButtonClickListener{void onSaveButtonClick();}
    public interface onBackButtonClickListener{void onBackButtonClick();}
    public interface onLoginFragmentFiredListener{void onLoginFragmentFired();}
    public interface onExtLoginFragmentFiredListener{void onExtLoginFragmentFired();}
    public interface onRegisterFragmentFiredListener{void onRegisterFragmentFired();}
    public interface onRegisterOimFragmentFiredListener{void onRegisterOimFragmentFired();}
    /**
     * Carries whether the call came from the menu, plus an int ID of the fragment it came from.
     */
    public interface onRelativesFragmentFiredListener{void onRelativesFragmentFired(boolean isFromMenu , int fromFragmentID);}
    public interface onSystemDetailFragmentFiredListener {void onSystemDetailFragmentFired(Subscription subscription);}
    public interface onSystemListFragmentFiredListener{void onSystemListFragmentFired();}
    /**
     * Passes three separate acceptance flags, so each one can be recorded independently.
     */
    public interface onAddKVKKAggrementFiredListener{void onAddKVKKAggrementFired(boolean isKvkkAccepted, boolean isAgreementAccepted, boolean isMarketingAccepted);}
    public interface onUserAgreementFragmentFiredListener{void onUserAgreementFragmentFired();}
    public interface onHelpFragmentFiredListener{void onHelpFragmentFired(); }
    public interface onHelpExtFragmentFiredListener{void onHelpExtFragmentFired();}
    public interface onLogouFiredListener{void onLogoutFired();}
    /**
     * This interface declares two methods, so every implementer must provide both, and it cannot
     * be written as a lambda.
     */
    public interface onRegisterForOimFragmentFired{void onRegisterForOimFragmentFired();
    void onOpeningFragmentFired();
    }
    public interface OnKeyboardVisibilityListener {
        /**
         * Called with true when the keyboard becomes visible and false when it is hidden.
         */
        void onVisibilityChanged(boolean visible);
    }

}
