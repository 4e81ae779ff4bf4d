package com.zennemex.english.practice.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.zennemex.english.practice.ui.test.TestScreen
import com.zennemex.english.practice.ui.topic.QuestionListScreen
import com.zennemex.english.practice.ui.topic.TopicScreen

/**
 * The app's destinations; the topic list is the start, questions and their detail open from it.
 */
@Composable
fun NavGraph(navController: NavHostController, modifier: Modifier = Modifier) {
    NavHost(navController = navController, startDestination = Routes.TOPIC, modifier = modifier) {
        composable(Routes.ORIENTATION, content = NavGraphDestinations.orientationContent)
        composable(Routes.TOPIC) {
            TopicScreen(onTopicClick = { navController.navigate(Routes.questionList(it)) })
        }
        composable(
            Routes.QUESTION_LIST,
            arguments = listOf(navArgument("topicId") { type = NavType.LongType })
        ) {
            QuestionListScreen(
                onBack = { navController.popBackStack() },
                onQuestionClick = { navController.navigate(Routes.questionDetail(it)) }
            )
        }
        composable(
            Routes.QUESTION_DETAIL,
            arguments = listOf(navArgument("questionId") { type = NavType.LongType }),
            content = { NavDetailDestination(navController)(this, it) }
        )
        composable(Routes.TEST) { TestScreen() }
        composable(Routes.SETTINGS, content = NavGraphDestinations.settingsContent)
    }
}
