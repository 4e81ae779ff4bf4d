/*
 * Holds the English default labels for the profile settings card and exposes each one under a
 * second name. Constructor parameters carry the values, and the getter properties below return the
 * matching parameter, so both names always give the same text.
 */
package com.zennemex.english.practice.ui.i18n

/** UI strings cho dialog Profile. */
data class ProfileStrings(
    val sectionProfile: String = "👤 Profile",          // tab trong Settings
    val cardTitle: String = "👤 Test taker profile",
    val cardHint: String = "These details are sent to the AI so feedback is tailored to you (country, target level, job, interests…).",
    val name: String = "Name",
    val age: String = "Age",
    val gender: String = "Gender",
    val country: String = "Country / region",
    val targetLevel: String = "Target OPIc level",
    val targetLevelHint: String = "Select level",
    val levelNone: String = "Clear",
    val about: String = "About yourself (interests, job, daily routine…)",
    val savedHint: String = "Saved automatically — applied to next AI request.",
    val genderMale: String = "Male",
    val genderFemale: String = "Female",
    val genderOther: String = "Other",
    val genderPreferNot: String = "Prefer not to say",
) {
    // StringsData passes the names above; screens read these.
    val settingsTabProfile get() = sectionProfile
    /**
     * Each alias is a computed getter with no backing field, so it returns whatever value the
     * instance was built with. Renaming a parameter means updating its alias here.
     */
    val profileTitle get() = cardTitle
    val profileDesc get() = cardHint
    val profileNameLabel get() = name
    val profileAgeLabel get() = age
    val profileGenderLabel get() = gender
    val profileCountryLabel get() = country
    val profileLevelLabel get() = targetLevel
    val profileLevelSelect get() = targetLevelHint
    val profileLevelClear get() = levelNone
    val profileAboutLabel get() = about
    val profileSavedHint get() = savedHint
    /**
     * Only prefer-not-to-say gets an alias; genderMale, genderFemale and genderOther have none
     * here.
     */
    val genderPreferNotToSay get() = genderPreferNot
}
