# Trigger zone at the south road of the village.
set arrive 1
32 field
