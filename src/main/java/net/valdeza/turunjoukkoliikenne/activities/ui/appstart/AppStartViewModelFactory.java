/*
 * Supplies AppStartViewModel to a ViewModelProvider through its no-argument constructor, and
 * throws IllegalArgumentException when any class it cannot be assigned to is requested.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AppStartViewModelFactory implements ViewModelProvider.Factory {

    AppStartViewModelFactory() {
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(AppStartViewModel.class)) {
            //noinspection unchecked
            return (T) new AppStartViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
