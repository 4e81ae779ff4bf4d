package com.zennemex.english.practice.viewmodel

/**
 * Only the first 400 characters are checked; any Hangul syllable wins over Vietnamese, and text
 * with neither falls back to "en".
 */
private fun detectAnswerLanguage(text: String): String {
    val sample = text.take(400)
    if (sample.any { it.code in 0xAC00..0xD7A3 }) return "ko"
    val viChars = "ăâêôơưđÀÁẠẢÃẦẤẬẨẪĂẰẮẶẲẴÈÉẸẺẼỀẾỆỂỄÌÍỊỈĨÒÓỌỎÕỒỐỘỔỖƠỜỚỢỞỠÙÚỤỦŨƯỪỨỰỬỮỲÝỴỶỸàáạảãầấậẩẫăằắặẳẵèéẹẻẽềếệểễìíịỉĩòóọỏõồốộổỗơờớợởỡùúụủũưừứựửữỳýỵỷỹđĐ"
    if (sample.any { it in viChars }) return "vi"
    return "en"
}
