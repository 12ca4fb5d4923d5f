package com.welvolin.app.character

/** The mascot's animation states; AnimationStateMachine gives a pose for each. */
enum class CharacterEmotion {
    IDLE, HAPPY, THINKING, LISTENING, SPEAKING, WORKING, WALKING,
    RUNNING, WAVING, CELEBRATING, SLEEPING, ERROR, SURPRISED, SAD
}
