package com.zennemex.english.practice.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.zennemex.english.practice.ui.topic.QuestionDetailScreen

/**
 * 상세 화면 네비게이션 대상
 *
 * - QuestionDetailScreen을 표시하고, 화면의 콜백을 navController 동작에 연결합니다.
 */
class NavDetailDestination(
    private val navController: NavHostController
) {
    /**
     * 화면을 Composable로 렌더링
     *
     * 파라미터는 무엇인가요?
     * - scope: 애니메이션 범위
     * - entry: Navigation 백스택 항목
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // 두 번째 파라미터는 기본값을 사용
        QuestionDetailScreen(
            NavDetailBackAction(navController)
        )
    }
}
