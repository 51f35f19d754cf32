# Trigger zone at the north road of the field: back to the village, at its south end.
set from 1
32 village
