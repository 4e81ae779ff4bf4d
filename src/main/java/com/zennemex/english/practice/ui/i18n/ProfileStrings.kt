package com.zennemex.english.practice.ui.i18n

/** UI strings cho dialog Profile. */
data class ProfileStrings(
    val settingsTabProfile: String = "👤 Profile",          // tab trong Settings
    val profileTitle: String = "👤 Test taker profile",
    val profileDesc: String = "These details are sent to the AI so feedback is tailored to you (country, target level, job, interests…).",
    val profileNameLabel: String = "Name",
    val profileAgeLabel: String = "Age",
    val profileGenderLabel: String = "Gender",
    val profileCountryLabel: String = "Country / region",
    val profileLevelLabel: String = "Target OPIc level",
    val profileLevelSelect: String = "Select level",
    val profileLevelClear: String = "Clear",
    val profileAboutLabel: String = "About yourself (interests, job, daily routine…)",
    val profileSavedHint: String = "Saved automatically — applied to next AI request.",
    val genderMale: String = "Male",
    val genderFemale: String = "Female",
    val genderOther: String = "Other",
    val genderPreferNotToSay: String = "Prefer not to say",
)
