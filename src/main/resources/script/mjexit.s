# Leaves 混沌秘境: back to the scene and place where it was entered.
65 "离开混沌秘境。" 0 0 0 0
116
