# Trigger zone at the south road of the village.
32 field
