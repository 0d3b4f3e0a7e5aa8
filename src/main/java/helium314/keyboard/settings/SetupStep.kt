/*
 * Lists the three setup steps in order, each pairing string resources for its title, instruction
 * text and action label.
 */
package helium314.keyboard.settings

import helium314.keyboard.latin.R

enum class SetupStep(
    val title: Int,
    val instruction: Int,
    val action: Int
) {
    Enable(R.string.setup_step1_title, R.string.setup_step1_instruction, R.string.setup_step1_action),
    Select(R.string.setup_step2_title, R.string.setup_step2_instruction, R.string.setup_step2_action),
    Ready(R.string.setup_step3_title, R.string.setup_step3_instruction, R.string.setup_finish_action)
}
