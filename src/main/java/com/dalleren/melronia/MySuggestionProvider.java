package com.dalleren.melronia;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent searches, saved by SearchableActivity and cleared from the settings under this authority
 * and mode (1, DATABASE_MODE_QUERIES).
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

	public MySuggestionProvider() {
		// SearchRecentSuggestions callers must pass this same authority and mode.
		setupSuggestions("com.dalleren.melronia.fi.MySuggestionProvider", DATABASE_MODE_QUERIES);
	}
}
