package app.ui.compose

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.EmojiNature
import androidx.compose.material.icons.filled.EmojiObjects
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PanTool

/** The emoji picker's sections, one tab each. */
object GroupSections {
    val sections = listOf(
        EmojiCategory("Smileys", Icons.Filled.EmojiEmotions, listOf(
            "😀", "😃", "😄", "😁", "😆", "😅", "😂", "🤣", "😊", "😇", "🙂", "🙃", "😉", "😌", "😍", "🥰",
            "😘", "😋", "😛", "😜", "🤪", "🤨", "🧐", "🤓", "😎", "🥳", "😏", "😒", "😞", "😔", "😟", "😕",
            "🙁", "😣", "😖", "😫", "😩", "🥺", "😢", "😭", "😤", "😠", "😡", "🤯", "😳", "😱", "😨", "🤔",
        )),
        EmojiCategory("Gestures", Icons.Filled.PanTool, listOf(
            "👍", "👎", "👌", "✌️", "🤞", "🤟", "🤘", "🤙", "👈", "👉", "👆", "👇", "☝️", "✋", "🤚", "🖐️",
            "🖖", "👋", "👏", "🙌", "👐", "🤲", "🤝", "🙏", "💪", "✍️",
        )),
        EmojiCategory("Hearts", Icons.Filled.Favorite, listOf(
            "❤️", "🧡", "💛", "💚", "💙", "💜", "🖤", "🤍", "🤎", "💔", "❣️", "💕", "💞", "💓", "💗", "💖",
            "💘", "💝",
        )),
        EmojiCategory("Nature", Icons.Filled.EmojiNature, listOf(
            "🐶", "🐱", "🐭", "🐹", "🐰", "🦊", "🐻", "🐼", "🐨", "🐯", "🦁", "🐮", "🐷", "🐸", "🐵", "🐔",
            "🌸", "🌹", "🌻", "🌲", "🌵", "🍀", "🌈", "⭐", "🌙", "☀️", "🔥", "💧",
        )),
        EmojiCategory("Objects", Icons.Filled.EmojiObjects, listOf(
            "🎉", "🎁", "🎈", "🎂", "☕", "🍕", "🍔", "🍎", "⚽", "🏆", "🎵", "📷", "💡", "📱", "💻", "🔒",
            "✅", "❌", "⚠️", "❓", "💯", "🚀", "⏰", "📌",
        )),
    )
}
