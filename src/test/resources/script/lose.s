# A battle the hero cannot win (tests only).
79 3 -1 -1 -1 "" 0 0
65 "won" 0 0 0 0
