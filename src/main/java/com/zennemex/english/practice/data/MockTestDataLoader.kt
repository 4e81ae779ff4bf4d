/*
 * Loads mock-test questions and survey choices from app assets and from a cached web payload, and
 * keeps each result in a nullable field until invalidateCaches clears it. loadAllMockQuestions
 * reads the embedded question array, then mergeWithRemote appends web questions with new ids. As a
 * side effect, mergeWithRemote fills the exam-title and exam-info caches that getExamTitle and
 * getExamList read. getExamList joins those web exams with labels built from the embedded topics.
 * getQuestionsByTestNumber and getSurveyMockQuestions pick question sets from the merged list, and
 * resolveSurveyTopics turns chosen survey option ids into the topic words used for that filtering.
 */
package com.zennemex.english.practice.data

import android.content.Context
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.remote.RemoteSyncManager
import org.json.JSONArray
import org.json.JSONObject

object MockTestDataLoader {

    /**
     * Embedded questions only. cachedMergedQuestions holds the embedded questions followed by the
     * new web questions, and is what callers actually receive.
     */
    private var cachedMockQuestions: List<Question>? = null
    private var cachedMergedQuestions: List<Question>? = null
    /**
     * Set only by mergeWithRemote, and only when the cached payload has an "exams" array;
     * otherwise it stays null. It holds web exams whose title is not blank.
     */
    private var cachedExamTitles: Map<Int, String>? = null
    /**
     * Every web exam with a positive testNumber, whether or not its title is blank; null under the
     * same conditions as cachedExamTitles.
     */
    private var cachedExamInfo: List<ExamInfo>? = null
    /**
     * Labels derived from the embedded asset, keyed by test number, reused by every getExamList
     * call.
     */
    private var cachedEmbedTitles: Map<Int, String>? = null

    /**
     * Reads the whole asset as one string and closes the stream through use; a missing file
     * throws, and every caller catches it.
     */
    private fun readAsset(context: Context, path: String): String =
        context.assets.open(path).bufferedReader().use { it.readText() }

    // ── Các mục khảo sát (đọc từ survey.json) ──────────────────
    private var cachedSurveySections: List<SurveySection>? = null

    /**
     * The first result is cached, including the hard-coded fallback, and invalidateCaches does not
     * reset this field, so the survey stays as first loaded.
     */
    fun loadSurveySections(context: Context): List<SurveySection> {
        cachedSurveySections?.let { return it }
        val sections = try {
            // A read failure or malformed JSON (for example a section that is not an object)
            // throws here and falls through to the fallback list.
            parseSurveySections(readAsset(context, "mocktest/survey.json"))
        } catch (_: Exception) {
            defaultSurveySections()
        }
        cachedSurveySections = sections
        return sections
    }

    private fun parseSurveySections(jsonStr: String): List<SurveySection> {
        val root = JSONObject(jsonStr)
        // A document without "sections" parses to an empty list rather than the fallback, and that
        // empty list is what gets cached.
        val arr = root.optJSONArray("sections") ?: JSONArray()
        val sections = mutableListOf<SurveySection>()
        for (i in 0 until arr.length()) {
            val s = arr.getJSONObject(i)
            // A missing title object or missing language key yields empty strings rather than an
            // error.
            val title = s.optJSONObject("title")
            val opts = s.optJSONArray("options") ?: JSONArray()
            val options = mutableListOf<SurveyOptionItem>()
            for (j in 0 until opts.length()) {
                val o = opts.getJSONObject(j)
                val label = o.optJSONObject("label")
                val topicsArr = o.optJSONArray("topics")
                val topics = mutableListOf<String>()
                if (topicsArr != null) {
                    // Each entry is converted with optString; blank entries are then removed when
                    // the option is built.
                    for (k in 0 until topicsArr.length()) topics.add(topicsArr.optString(k, ""))
                }
                // A missing id becomes an empty string, and a missing "default" flag means the
                // option is not preselected.
                options.add(
                    SurveyOptionItem(
                        id = o.optString("id", ""),
                        labelEn = label?.optString("en", "") ?: "",
                        labelVi = label?.optString("vi", "") ?: "",
                        labelKo = label?.optString("ko", "") ?: "",
                        topics = topics.filter { it.isNotBlank() },
                        isDefault = o.optBoolean("default", false)
                    )
                )
            }
            // Only the exact type "single" makes a section single-choice; any other value, or
            // none, means multiple choice.
            sections.add(
                SurveySection(
                    id = s.optString("id", ""),
                    titleEn = title?.optString("en", "") ?: "",
                    titleVi = title?.optString("vi", "") ?: "",
                    titleKo = title?.optString("ko", "") ?: "",
                    singleChoice = s.optString("type", "multi") == "single",
                    options = options
                )
            )
        }
        return sections
    }

    /** Ánh xạ các mục khảo sát đã chọn (toàn cục) → chủ đề (OPIc topic) dùng để lọc câu hỏi. */
    fun resolveSurveyTopics(sections: List<SurveySection>, selectedOptionIds: Collection<String>): List<String> {
        // A set keeps the membership test constant-time for each option.
        val selected = selectedOptionIds.toSet()
        // Order follows sections, then options, then topics, with later duplicates dropped.
        // Example: with the fallback sections and WORK_OFFICE plus WORK_SELF_EMPLOYED selected,
        // the result is work, office, company, job, business, because the second option adds no
        // new word.
        return sections.asSequence()
            .flatMap { it.options.asSequence() }
            .filter { it.id in selected }
            .flatMap { it.topics.asSequence() }
            .distinct()
            .toList()
    }

    // Fallback tối thiểu nếu survey.json thiếu/lỗi (kích hoạt các mục "default")
    private fun defaultSurveySections(): List<SurveySection> = listOf(
        SurveySection("work", "\ud83d\udcbc Work & Occupation", "\ud83d\udcbc Ngh\u1ec1 nghi\u1ec7p", "\ud83d\udcbc \uc9c1\uc5c5", true, listOf(
            SurveyOptionItem("WORK_OFFICE", "Work at a company / office", "L\u00e0m vi\u1ec7c t\u1ea1i c\u00f4ng ty / v\u0103n ph\u00f2ng th\u01b0\u01a1ng m\u1ea1i", "\ud68c\uc0ac / \uc0ac\ubb34\uc9c1 \uc885\uc0ac", listOf("work", "office", "company", "job", "business"), false),
            SurveyOptionItem("WORK_SELF_EMPLOYED", "Self-employed / business owner", "T\u1ef1 kinh doanh / L\u00e0m ch\u1ee7 doanh nghi\u1ec7p", "\uc790\uc601\uc5c5 / \uc0ac\uc5c5\uac00", listOf("work", "business", "company", "job"), false),
            SurveyOptionItem("WORK_TEACHER", "Teacher / lecturer / education professional", "Gi\u00e1o vi\u00ean / Gi\u1ea3ng vi\u00ean / C\u00f4ng t\u00e1c gi\u00e1o d\u1ee5c", "\uad50\uc0ac / \uac15\uc0ac / \uad50\uc721 \uc885\uc0ac\uc790", listOf("work", "teacher", "teaching", "school", "job"), false),
            SurveyOptionItem("WORK_PART_TIME", "Part-time job", "L\u00e0m vi\u1ec7c b\u00e1n th\u1eddi gian", "\uc544\ub974\ubc14\uc774\ud2b8 / \ud30c\ud2b8\ud0c0\uc784", listOf("work", "part-time", "job"), false),
            SurveyOptionItem("WORK_NONE", "I have no work experience", "T\u00f4i kh\u00f4ng c\u00f3 kinh nghi\u1ec7m l\u00e0m vi\u1ec7c", "\uc9c1\uc7a5 \uacbd\ud5d8 \uc5c6\uc74c", emptyList(), true)
        )),
        SurveySection("education", "\ud83c\udf93 Education", "\ud83c\udf93 H\u1ecdc v\u1ea5n", "\ud83c\udf93 \ud559\ub825 / \uad50\uc721", true, listOf(
            SurveyOptionItem("EDU_FULL_TIME", "Full-time student", "Sinh vi\u00ean to\u00e0n th\u1eddi gian", "\ud480\ud0c0\uc784 \ud559\uc0dd", listOf("school", "student", "class", "study"), false),
            SurveyOptionItem("EDU_PART_TIME", "Taking short-term / part-time courses", "\u0110ang theo h\u1ecdc c\u00e1c kh\u00f3a ng\u1eafn h\u1ea1n / b\u00e1n th\u1eddi gian", "\ub2e8\uae30 / \ud30c\ud2b8\ud0c0\uc784 \uacfc\uc815 \uc218\uac15 \uc911", listOf("school", "course", "class", "study"), false),
            SurveyOptionItem("EDU_NONE_5YEARS", "More than 5 years since my last course", "\u0110\u00e3 h\u01a1n 5 n\u0103m k\u1ec3 t\u1eeb l\u1ea7n cu\u1ed1i tham gia kh\u00f3a h\u1ecdc", "\ub9c8\uc9c0\ub9c9 \uc218\uac15 \ud6c4 5\ub144 \uc774\uc0c1 \uacbd\uacfc", emptyList(), true)
        )),
        SurveySection("living", "\ud83c\udfe0 Living Arrangement", "\ud83c\udfe0 N\u01a1i \u1edf", "\ud83c\udfe0 \uc8fc\uac70 \ud615\ud0dc", true, listOf(
            SurveyOptionItem("LIVE_ALONE", "Living alone in an apartment / house", "S\u1ed1ng m\u1ed9t m\u00ecnh trong c\u0103n h\u1ed9 / nh\u00e0 ri\u00eang", "\ud63c\uc790 \uac70\uc8fc (\uc544\ud30c\ud2b8 / \uc9d1)", listOf("home", "apartment", "house", "live"), false),
            SurveyOptionItem("LIVE_ROOMMATE", "Living with a roommate", "S\u1ed1ng chung v\u1edbi b\u1ea1n c\u00f9ng ph\u00f2ng", "\ub8f8\uba54\uc774\ud2b8\uc640 \ud568\uaed8 \uac70\uc8fc", listOf("roommate", "apartment", "home", "house"), false),
            SurveyOptionItem("LIVE_FAMILY", "Living with family (parents, spouse or children)", "S\u1ed1ng c\u00f9ng gia \u0111\u00ecnh (b\u1ed1 m\u1eb9, v\u1ee3/ch\u1ed3ng ho\u1eb7c con c\u00e1i)", "\uac00\uc871\uacfc \ud568\uaed8 \uac70\uc8fc", listOf("family", "home", "house"), true),
            SurveyOptionItem("LIVE_DORM", "Living in a dormitory / barracks", "S\u1ed1ng trong k\u00fd t\u00fac x\u00e1 / doanh tr\u1ea1i", "\uae30\uc219\uc0ac / \uc219\uc18c \uac70\uc8fc", listOf("dormitory", "dorm", "school", "home"), false)
        )),
        SurveySection("leisure", "\ud83c\udf89 Leisure Activities", "\ud83c\udf89 Ho\u1ea1t \u0111\u1ed9ng gi\u1ea3i tr\u00ed", "\ud83c\udf89 \uc5ec\uac00 \ud65c\ub3d9", false, listOf(
            SurveyOptionItem("LEISURE_MOVIES", "Going to the movies", "\u0110i xem phim r\u1ea1p", "\uc601\ud654\uad00 \uac00\uae30", listOf("movie", "cinema", "TV"), true),
            SurveyOptionItem("LEISURE_CLUBS", "Going to clubs / bars", "\u0110i c\u00e2u l\u1ea1c b\u1ed9 / Bar", "\ud074\ub7fd / \ubc14 \uac00\uae30", listOf("club", "bar", "dancing", "nightlife"), false),
            SurveyOptionItem("LEISURE_CONCERTS", "Going to concerts / music shows", "\u0110i xem h\u00f2a nh\u1ea1c / Bi\u1ec3u di\u1ec5n ca nh\u1ea1c", "\ucf58\uc11c\ud2b8 / \uacf5\uc5f0 \uad00\ub78c", listOf("concert", "music", "performance"), true),
            SurveyOptionItem("LEISURE_MUSEUMS", "Visiting museums / art exhibitions", "\u0110i vi\u1ec7n b\u1ea3o t\u00e0ng / Tri\u1ec3n l\u00e3m ngh\u1ec7 thu\u1eadt", "\ubc15\ubb3c\uad00 / \ubbf8\uc220 \uc804\uc2dc \uad00\ub78c", listOf("museum", "art", "exhibition", "gallery"), false),
            SurveyOptionItem("LEISURE_PARKS", "Walking in parks", "\u0110i d\u1ea1o \u1edf c\u00f4ng vi\u00ean", "\uacf5\uc6d0 \uc0b0\ucc45", listOf("park", "walk"), true),
            SurveyOptionItem("LEISURE_BEACH", "Going to the beach", "\u0110i b\u00e3i bi\u1ec3n", "\ud574\ubcc0 \uac00\uae30", listOf("beach", "sea", "ocean"), false),
            SurveyOptionItem("LEISURE_CAMPING", "Camping", "\u0110i c\u1eafm tr\u1ea1i", "\ucea0\ud551", listOf("camping", "camp", "hiking", "outdoor"), false),
            SurveyOptionItem("LEISURE_CAFES", "Going to cafes", "\u0110i qu\u00e1n c\u00e0 ph\u00ea", "\uce74\ud398 \uac00\uae30", listOf("cafe", "coffee", "restaurant"), true),
            SurveyOptionItem("LEISURE_SPORTS_WATCHING", "Watching sports events / matches", "Xem c\u00e1c s\u1ef1 ki\u1ec7n / tr\u1eadn \u0111\u1ea5u th\u1ec3 thao", "\uc2a4\ud3ec\uce20 \uacbd\uae30 \uad00\ub78c", listOf("sports", "game", "match", "stadium"), false),
            SurveyOptionItem("LEISURE_GAMING", "Playing video games", "Ch\u01a1i tr\u00f2 ch\u01a1i \u0111i\u1ec7n t\u1eed", "\ube44\ub514\uc624 \uac8c\uc784 \ud558\uae30", listOf("video game", "gaming", "game"), false)
        )),
        SurveySection("hobbies", "\ud83c\udfaf Hobbies & Interests", "\ud83c\udfaf S\u1edf th\u00edch c\u00e1 nh\u00e2n", "\ud83c\udfaf \ucde8\ubbf8", false, listOf(
            SurveyOptionItem("HOBBY_MUSIC", "Listening to music", "Nghe nh\u1ea1c", "\uc74c\uc545 \uac10\uc0c1", listOf("music"), true),
            SurveyOptionItem("HOBBY_COOKING", "Cooking", "N\u1ea5u \u0103n", "\uc694\ub9ac", listOf("cooking", "cook", "food", "restaurant"), true),
            SurveyOptionItem("HOBBY_READING", "Reading books", "\u0110\u1ecdc s\u00e1ch", "\ub3c5\uc11c", listOf("reading", "book"), false),
            SurveyOptionItem("HOBBY_PETS", "Taking care of pets", "Ch\u0103m s\u00f3c th\u00fa c\u01b0ng", "\ubc18\ub824\ub3d9\ubb3c \ub3cc\ubcf4\uae30", listOf("pet", "dog", "cat", "animal"), false),
            SurveyOptionItem("HOBBY_GARDENING", "Gardening", "L\u00e0m v\u01b0\u1eddn", "\uc6d0\uc608 / \uac00\ub4dc\ub2dd", listOf("garden", "gardening", "plant"), false),
            SurveyOptionItem("HOBBY_DIY", "Home repair / DIY", "T\u1ef1 s\u1eeda ch\u1eefa \u0111\u1ed3 \u0111\u1ea1c trong nh\u00e0", "\uc9d1\uc218\ub9ac / DIY", listOf("repair", "fix", "DIY", "handy"), false)
        )),
        SurveySection("sports", "\ud83c\udfc3 Sports & Exercise", "\ud83c\udfc3 Th\u1ec3 d\u1ee5c & Th\u1ec3 thao", "\ud83c\udfc3 \uc6b4\ub3d9 & \uc2a4\ud3ec\uce20", false, listOf(
            SurveyOptionItem("SPORT_WALKING", "Walking", "\u0110i b\u1ed9", "\uac77\uae30", listOf("walk", "walking"), true),
            SurveyOptionItem("SPORT_JOGGING", "Jogging", "Ch\u1ea1y b\u1ed9", "\uc870\uae45", listOf("jogging", "jog", "running", "exercise"), true),
            SurveyOptionItem("SPORT_GYM", "Working out at the gym", "T\u1eadp th\u1ec3 h\u00ecnh t\u1ea1i ph\u00f2ng gym", "\ud5ec\uc2a4\uc7a5 \uc6b4\ub3d9", listOf("gym", "fitness", "work out"), true),
            SurveyOptionItem("SPORT_CYCLING", "Cycling", "\u0110\u1ea1p xe", "\uc790\uc804\uac70 \ud0c0\uae30", listOf("bicycle", "bike", "cycling"), true),
            SurveyOptionItem("SPORT_SWIMMING", "Swimming", "B\u01a1i l\u1ed9i", "\uc218\uc601", listOf("swimming", "swim"), false),
            SurveyOptionItem("SPORT_SOCCER", "Soccer", "B\u00f3ng \u0111\u00e1", "\ucd95\uad6c", listOf("soccer", "football"), false),
            SurveyOptionItem("SPORT_BASKETBALL", "Basketball", "B\u00f3ng r\u1ed5", "\ub18d\uad6c", listOf("basketball"), false),
            SurveyOptionItem("SPORT_BADMINTON", "Badminton", "C\u1ea7u l\u00f4ng", "\ubc30\ub4dc\ubbfc\ud134", listOf("badminton"), false),
            SurveyOptionItem("SPORT_NONE", "I don't play any sports", "T\u00f4i kh\u00f4ng tham gia m\u00f4n th\u1ec3 thao n\u00e0o", "\ud558\ub294 \uc6b4\ub3d9 \uc5c6\uc74c", emptyList(), false)
        )),
        SurveySection("travel", "\u2708\ufe0f Vacations & Travel", "\u2708\ufe0f K\u1ef3 ngh\u1ec9 & Du l\u1ecbch", "\u2708\ufe0f \ud734\uac00 & \uc5ec\ud589", false, listOf(
            SurveyOptionItem("TRAVEL_DOMESTIC", "Domestic trips", "\u0110i du l\u1ecbch trong n\u01b0\u1edbc", "\uad6d\ub0b4 \uc5ec\ud589", listOf("domestic trip", "domestic travel", "trip", "travel"), true),
            SurveyOptionItem("TRAVEL_OVERSEAS", "Traveling overseas", "\u0110i du l\u1ecbch n\u01b0\u1edbc ngo\u00e0i", "\ud574\uc678 \uc5ec\ud589", listOf("abroad", "overseas", "foreign country", "travel"), true),
            SurveyOptionItem("TRAVEL_STAYCATION", "Staycation", "K\u1ef3 ngh\u1ec9 \u1edf nh\u00e0 (Staycation)", "\uc2a4\ud14c\uc774\ucf00\uc774\uc158 (\uc9d1\uc5d0\uc11c \uc26c\ub294 \ud734\uac00)", listOf("staycation", "vacation", "stay at home", "home"), true)
        ))
    )

    /**
     * Runs the local load first, then the merge; only the merged result is stored here, so later
     * calls skip both steps.
     */
    fun loadAllMockQuestions(context: Context): List<Question> {
        cachedMergedQuestions?.let { return it }
        // If the payload has no exams, the merge returns early and the exam title and info caches
        // remain null.
        val local = loadLocalMockQuestions(context)
        val merged = mergeWithRemote(context, local)
        cachedMergedQuestions = merged
        return merged
    }

    /**
     * Any parse or read failure yields an empty list, which is cached like a successful result.
     */
    private fun loadLocalMockQuestions(context: Context): List<Question> {
        cachedMockQuestions?.let { return it }
        val result = try {
            val jsonStr = readAsset(context, "mocktest/mocktest_questions.json")
            val jsonArray = JSONArray(jsonStr)
            val questions = mutableListOf<Question>()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // The numeric id packs test and question: test 3, question 7 gives id 3007 and
                // questionId "3-7". Missing numbers default to 0, giving id 0 and "0-0".
                questions.add(
                    Question(
                        id = (obj.optInt("testNumber", 0) * 1000 + obj.optInt("questionNumber", 0)).toLong(),
                        topicId = 0L,
                        questionText = obj.optString("questionText", ""),
                        questionId = "${obj.optInt("testNumber", 0)}-${obj.optInt("questionNumber", 0)}",
                        questionType = obj.optString("questionType", "Basic"),
                        timeLimitSec = obj.optInt("timeLimitSec", 120)
                    )
                )
            }
            questions
        } catch (e: Exception) { emptyList() }
        cachedMockQuestions = result
        return result
    }

    /** Gộp câu hỏi đọc từ assets với câu hỏi web nếu có trong cache. */
    private fun mergeWithRemote(context: Context, local: List<Question>): List<Question> {
        return try {
            // With no cached payload, the embedded list is returned unchanged and no exam metadata
            // is recorded.
            val payload = RemoteSyncManager.readCachedPayload(context) ?: return local
            val exams = payload.optJSONArray("exams") ?: return local
            val titles = mutableMapOf<Int, String>()
            val infoList = mutableListOf<ExamInfo>()
            val remote = mutableListOf<Question>()
            for (i in 0 until exams.length()) {
                val exam = exams.getJSONObject(i)
                val tn = exam.optInt("testNumber", 0)
                // An exam without a positive testNumber is skipped completely: no title, no info
                // entry and no questions.
                if (tn <= 0) continue
                val title = exam.optString("title", "")
                // An exam with a blank title still gets an ExamInfo entry below but no entry in
                // the title map.
                if (title.isNotBlank()) titles[tn] = title
                // Category is normalized to two values: only "real" stays "real", and anything
                // else becomes "sample".
                infoList.add(
                    ExamInfo(
                        testNumber = tn,
                        title = title,
                        priority = exam.optInt("priority", 0),
                        category = if (exam.optString("category", "sample") == "real") "real" else "sample",
                        period = exam.optString("period", ""),
                        fromWeb = true,
                        contributorName = exam.optString("contributorName", "")
                    )
                )
                // An exam without a questions array is still listed through its ExamInfo.
                val qArr = exam.optJSONArray("questions") ?: continue
                for (j in 0 until qArr.length()) {
                    val q = qArr.getJSONObject(j)
                    val qn = q.optInt("questionNumber", 0)
                    val text = q.optString("questionText", "")
                    // Questions need a positive number and non-blank text; the same id scheme as
                    // the local loader lets remote and local entries share keys.
                    if (qn <= 0 || text.isBlank()) continue
                    remote.add(
                        Question(
                            id = (tn * 1000 + qn).toLong(),
                            topicId = 0L,
                            questionText = text,
                            questionId = "$tn-$qn",
                            questionType = q.optString("questionType", "Basic"),
                            timeLimitSec = q.optInt("timeLimitSec", 120)
                        )
                    )
                }
            }
            // These caches are written before the early return below, so exam metadata is
            // available even when the payload adds no questions.
            cachedExamTitles = titles
            cachedExamInfo = infoList
            if (remote.isEmpty()) return local
            // A web question whose questionId already exists locally is dropped, so the embedded
            // copy is the one kept.
            val existingIds = local.map { it.questionId }.toSet()
            val newRemote = remote.filter { it.questionId !in existingIds }
            // Sorts by exam priority, highest first; tests without a web ExamInfo count as 0. Ties
            // break on test number, then on question number compared as integers, so "2-9" comes
            // before "2-10".
            val cmp = compareByDescending<Question> { q ->
                infoList.firstOrNull { it.testNumber == q.questionId.substringBefore("-").toIntOrNull() }?.priority ?: 0
            }.thenBy { q ->
                q.questionId.substringBefore("-").toIntOrNull() ?: 0
            }.thenBy { q ->
                q.questionId.substringAfter("-").toIntOrNull() ?: 0
            }
            // Each block is sorted separately and the local block always comes first, so a
            // high-priority web exam never moves ahead of embedded questions in this list.
            local.sortedWith(cmp) + newRemote.sortedWith(cmp)
        } catch (e: Exception) { local }
    }

    /** Danh sách đề (nhúng + web). Đề có priority cao hiển thị lên đầu. */
    fun getExamList(context: Context): List<ExamInfo> {
        // Triggers the merge that fills cachedExamInfo. When there is no payload the field stays
        // null, and each call re-enters loadAllMockQuestions, which returns its cached list at
        // once.
        if (cachedExamInfo == null) loadAllMockQuestions(context)
        val all = cachedExamInfo ?: emptyList()
        // Bảo đảm luôn hiện các đề có sẵn trong app: thêm nhãn từ dữ liệu nhúng nếu web chưa phủ
        val embedTitles = embedExamTitles(context)
        // For each embedded test, a web ExamInfo with the same number replaces the embedded label;
        // otherwise a placeholder with priority 0 and fromWeb false is built. Web-only tests are
        // appended after these.
        val merged = embedTitles.map { (tn, title) ->
            all.find { it.testNumber == tn }
                ?: ExamInfo(testNumber = tn, title = title, priority = 0, category = "sample", period = "", fromWeb = false)
        } + all.filter { it.testNumber !in embedTitles }
        // Highest priority first, then ascending test number. Example: a web test 12 with priority
        // 5 is listed before embedded tests 1 and 2 at priority 0.
        return merged.sortedWith(compareByDescending<ExamInfo> { it.priority }.thenBy { it.testNumber })
    }

    /** Nhãn các đề có sẵn trong app, lấy từ các chủ đề trong dữ liệu nhúng. */
    private fun embedExamTitles(context: Context): Map<Int, String> {
        // Reads the same asset as loadLocalMockQuestions, but extracts topicName, which the
        // Question model does not keep.
        cachedEmbedTitles?.let { return it }
        val result = try {
            val jsonStr = readAsset(context, "mocktest/mocktest_questions.json")
            val jsonArray = JSONArray(jsonStr)
            val topicsByTest = mutableMapOf<Int, MutableSet<String>>()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val tn = obj.optInt("testNumber", 0)
                val topic = obj.optString("topicName", "")
                // Entries with no positive test number or no topic are ignored, and the "Self
                // Introduction" topic never appears in a label.
                if (tn <= 0 || topic.isBlank() || topic == "Self Introduction") continue
                // mutableSetOf keeps insertion order, so the label uses the first two distinct
                // topics in file order.
                topicsByTest.getOrPut(tn) { mutableSetOf() }.add(topic)
            }
            topicsByTest.mapValues { (tn, topics) ->
                val display = topics.take(2).joinToString(" & ")
                // Example: test 3 with topics Music then Travel becomes "Test 03: Music & Travel";
                // padStart only widens one-digit numbers.
                val prefix = "Test ${tn.toString().padStart(2, '0')}"
                if (display.isBlank()) prefix else "$prefix: $display"
            }
        } catch (e: Exception) { emptyMap() }
        cachedEmbedTitles = result
        return result
    }

    /**
     * Same order as getExamList, so priority decides which test numbers come first.
     */
    fun getAvailableTestNumbers(context: Context): List<Int> {
        return getExamList(context).map { it.testNumber }
    }

    fun getExamTitle(context: Context, testNumber: Int): String? {
        // Only web titles are consulted; an embedded-only test, or any test when no payload
        // exists, returns null.
        if (cachedExamTitles == null) loadAllMockQuestions(context)
        return cachedExamTitles?.get(testNumber)
    }

    /** Xóa cache để lần gọi tiếp theo đọc lại dữ liệu đã đồng bộ. */
    fun invalidateCaches() {
        // cachedSurveySections is not cleared here, so survey sections survive an invalidation.
        cachedMockQuestions = null
        cachedMergedQuestions = null
        cachedExamTitles = null
        cachedExamInfo = null
        cachedEmbedTitles = null
    }

    fun getQuestionsByTestNumber(context: Context, testNumber: Int): List<Question> {
        val allQuestions = loadAllMockQuestions(context)
        // The trailing dash keeps test 1 from matching questions such as "12-3".
        val filtered = allQuestions.filter { it.questionId.startsWith("$testNumber-") }
        return if (filtered.isNotEmpty()) {
            // Numeric ordering by the part after the dash, so 10 follows 9.
            filtered.sortedBy { it.questionId.substringAfter("-").toIntOrNull() ?: 0 }
        } else {
            // An unknown test number yields the first 15 merged questions, which may span several
            // tests.
            allQuestions.take(15)
        }
    }

    fun getSurveyMockQuestions(context: Context, selectedTopics: List<String>): List<Question> {
        val allQuestions = loadAllMockQuestions(context)
        // With no topics, the result is up to 15 random questions from the whole merged list.
        if (selectedTopics.isEmpty()) return allQuestions.shuffled().take(15)

        // A question matches when its text contains any topic as a case-insensitive substring, so
        // the topic "music" matches "What kind of music do you like?".
        val filtered = allQuestions.filter { question ->
            selectedTopics.any { topic ->
                question.questionText.contains(topic, ignoreCase = true)
            }
        }.shuffled()

        val resultList = mutableListOf<Question>()

        // The self-introduction pick is the first match in merged order, not a random one, and it
        // need not match any selected topic.
        val aboutYourself = allQuestions.firstOrNull {
            it.questionType.contains("Self", ignoreCase = true) ||
                    it.questionText.contains("about yourself", ignoreCase = true)
        }
        aboutYourself?.let { resultList.add(it) }

        val count = 15
        // 14 topic slots remain when a self-introduction question was found, otherwise 15.
        val needed = count - resultList.size
        // The self-introduction question is left out of the topic matches, so it stands once.
        val taking = filtered.filter { it != aboutYourself }.take(needed)
        resultList.addAll(taking)

        // When too few questions match the topics, the list is topped up with random questions not
        // already chosen, compared by numeric id.
        if (resultList.size < count) {
            val currentIds = resultList.map { it.id }
            val fallback = allQuestions.filter { it.id !in currentIds }.shuffled()
            resultList.addAll(fallback.take(count - resultList.size))
        }
        // Caps the result at 15; it can be shorter only if the merged list itself holds fewer
        // questions.
        return resultList.take(count)
    }
}
